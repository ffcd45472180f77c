package com.calteren.customer.Control.Main.Utils;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.calteren.customer.Control.Main.Widget.MainActivity;

public   class  ShareUtils {
	/** 分享图片路径 */
	private String path = MainActivity.getInstance().getExternalFilesDir("")+
			"/MyCache/MyImage";
	private Context context ;

	/**
	 * Construction runs the field initializer, which calls MainActivity.getInstance(), so
	 * MainActivity must already exist before this is built.
	 */
	public ShareUtils(Context context) {
		this.context = context ;
	}
	/***
	 * 分享
	 * @param title 标题
	 * @param url   分享的URL
	 * @param imagePath  图片的地址
	 */
	public void showShare(String title, String url, String imagePath) {
		// A new OnekeyShare is built on each call, so no setting carries over from an earlier
		// share.
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(true);
		 oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 设置分享为对话框模式
		oks.setDialogMode();
		// 取消登录界面
		oks.disableSSOWhenAuthorize();
		// 标题
		oks.setTitle(title);
		// 标题的网络链接
			oks.setTitleUrl(url);
		// 分享文本
		oks.setText(title);
		// 图片的网络路径
		oks.setImageUrl(imagePath);
		// 分享链接
		oks.setUrl(url);
		// 评论
		oks.setComment(title);
		// 分享此内容的网站名称
		oks.setSite(title);
		// 分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(context);
	}
}
