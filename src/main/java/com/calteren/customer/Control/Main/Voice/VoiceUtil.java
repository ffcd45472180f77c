/*
 * Records speech through a cloud recognizer dialog, saves it as a WAV file in the app's
 * MyCache/MyVoice folder, uploads it with a product ID, and passes the data the server returns to
 * MainActivity's handler. It also fetches a shopping list and downloads each voice remark into the
 * same folder, plays voice URLs and reports clip length. The constructor must run initVoice before
 * tape, because tape uses the recognizer and dialog created there. setParam points the recorder's
 * output at the same path that tape later checks and uploads.
 */
package com.calteren.customer.Control.Main.Voice;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.calteren.customer.Application.MyApplication;
import com.calteren.customer.Commons.Commons_URL;
import com.calteren.customer.Control.Main.Widget.MainActivity;
import com.calteren.customer.Utils.UtilsLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VoiceUtil {
	// 语音识别对象
	private SpeechRecognizer mIat;
	// 语记配置文件
	private SharedPreferences mSharedPreferences;
	// 引擎类型
	private String mEngineType = SpeechConstant.TYPE_CLOUD;
	/***
	 * 默认结束语音的时间
	 */
	private int Default_EndVoice = 2;
	/*** 默认开始语音的时间*/
	private int Default_StartVoice = 2 ;

	private Context context ;
	/** 语音文件路径 */
	private String path_file =   MainActivity.getInstance().getExternalFilesDir("")
			+"/MyCache/MyVoice";

	private Button textView ;
	/**
	 * Shared Volley queue from MyApplication; downLoadShoppingVoice adds its request here.
	 */
	private RequestQueue mRequestQueue  ;

	/**
	 * Creates the folder, recognizer, dialog and preferences at once, so the object is ready for
	 * tape. The path_file initializer needs MainActivity.getInstance() to return an activity
	 * before this runs.
	 */
	public  VoiceUtil(Context context) {
		this.context = context ;
		mRequestQueue= MyApplication.getInstance().getRequestQueue();
				initVoice();
	}
	/**
	 * Created once in initVoice and reused; each tape call replaces its listener before showing
	 * it.
	 */
	RecognizerDialog dialog ;
	boolean flag = true ;
	/***
	 * 语音输入
	 * @param path  上传地址
	 * @param fileName :  文件名
	 * @param proudctId ：产品ID
	 */
	public void tape(final String path, final  String fileName, final String proudctId ) {
		// setParam first sets the save path to path_file + fileName. The listener checks that same
		// path afterwards, and recording only starts when the dialog is shown at the end.
		UtilsLog.getInstance().PrintLog("sdafafsdaee","2222222222222");
		FlowerCollector.onEvent(context, "iat_recognize");
		setParam(fileName);
			 // The listener captures path, fileName and productId, so each call sets a new one,
			 // replacing the previous listener.
			 dialog.setListener(new RecognizerDialogListener() {

				@Override
				public void onResult(RecognizerResult results, boolean isLast) {
					printResult(results);
					// Results can arrive in several parts. Only the final part triggers the
					// upload, and only if the WAV file was actually written.
					if (isLast) {
						UtilsLog.getInstance().PrintLog("sdafafsdaee","33333333333333333");
						UtilsLog.getInstance().PrintLog("sdafafsdaee", ""+fileName);
						File file = new File(path_file+fileName) ;
						 if (file.exists()) {
							 UtilsLog.getInstance().PrintLog("sdafafsdaee", "44444444444444");
						       doPost(path,  path_file+fileName, proudctId );
						 }else {
							 UtilsLog.getInstance().PrintLog("sdafafsdaee", "\u8bed\u97f3\u4e0d\u5b58\u5728");
						 }
					}
				}
				/***
				 * 报错回调
				 *
				 */
				@Override
				public void onError(SpeechError error) {
					// Every error closes the dialog. In the no-speech case a saved file is still
					// uploaded if one exists. In the permission case only a message is shown, and
					// other errors end silently.
					dialog.dismiss();
					// 未采集到语音信号
					if (error.toString().contains("\u60a8\u597d\u50cf\u6ca1\u6709\u8bf4\u8bdd\u54e6")) {
						Toast.makeText(context, "\u60a8\u597d\u50cf\u6ca1\u6709\u8bf4\u8bdd\u54e6", Toast.LENGTH_LONG).show();
						UtilsLog.getInstance().PrintLog("sdafafsdaee", ""+fileName);
						File file = new File(path_file+fileName) ;
						if (file.exists()) {
							UtilsLog.getInstance().PrintLog("sdafafsdaee", "44444444444444");
							doPost(path,  path_file+fileName, proudctId );
						}else {
							UtilsLog.getInstance().PrintLog("sdafafsdaee", "\u8bed\u97f3\u4e0d\u5b58\u5728");
						}
					}else if (error.toString().contains("\u542f\u52a8\u5f55\u97f3\u5931\u8d25")) { // 录音权限被拒绝
						Toast.makeText(context, "\u8bed\u97f3\u6743\u9650\u6ca1\u6709\u5f00\u542f\uff0c\u8bf7\u5728\u201c\u8bbe\u7f6e\u201d\u4e2d\u624b\u52a8\u5f00\u542f,\u5426\u5219\u65e0\u6cd5\u4f7f\u7528\u8bed\u97f3\u529f\u80fd\u3002\u201d",Toast.LENGTH_LONG).show();
					}
				}
			});
		dialog.show();
	}

	public void play(String url) {
		UtilsLog.getInstance().PrintLog("sdafafsdaee","22222");
		// Playback is handed to MediaHelper; this class keeps no player state for it.
		MediaHelper.playSound(url);
	}

	/***
	 * 初始化语音
	 */
	private void initVoice() {
		// 创建文件夹
		File file = new File(path_file);
		// 判断文件夹是否存在
		if (!file.exists()) {
			file.mkdirs();
		}
		// Both take mInitListener, which is already non-null here: Java runs field initializers
		// before the constructor body, wherever the field is declared.
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		dialog = new RecognizerDialog(context, mInitListener);
		// setParam reads its language, endpoint and punctuation settings from this file and falls
		// back to defaults for missing keys.
		mSharedPreferences =context.getSharedPreferences("com.iflytek.setting",
				Context.MODE_PRIVATE);
	}
	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
		}
	};

	private void printResult(RecognizerResult results) {
		// The text is parsed only for logging; it is not returned or passed on.
		String text = parseIatResult(results.getResultString());

		Log.e("sdfdasdf",text);
	}
	/**
	 * Joins the first candidate word of each segment, so
	 * {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} gives "abc". On malformed JSON, a missing
	 * key or an empty cw array, the exception is caught and the text built so far is returned,
	 * which may be empty.
	 */
	public String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);

			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果选词,默认取第一个
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				ret.append(obj.getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
	/**
	 * 参数设置
	 * @param fileName 录音文件名
	 */
	private void setParam(String fileName) {
		// 清空参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 设置听写引擎
		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		// Any stored value other than en_us is used as a Chinese accent, so the default mandarin
		// gives zh_cn with accent mandarin. Without stored values, the VAD start and end timeouts
		// become "2000" ms.
		String lag = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		if (lag.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, lag);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter(SpeechConstant.VAD_BOS, mSharedPreferences.getString(
				"iat_vadbos_preference", String.valueOf((Default_StartVoice * 1000))));
		// 设置语音后端点
		mIat.setParameter(SpeechConstant.VAD_EOS, mSharedPreferences.getString(
				"iat_vadeos_preference", String.valueOf(Default_EndVoice * 1000)));
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, mSharedPreferences.getString(
				"iat_punc_preference", "1"));
		// 设置音频保存格式和路径
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");

		// fileName is appended with no separator, so it must begin with "/" to land inside the
		// folder; "/a.wav" gives .../MyCache/MyVoice/a.wav.
		String savePath = path_file+fileName;
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, savePath);
	}
	/***
	 * 上传语音
	 * @param path 	文件上传地址
	 * @param filePath  文件路径
	 * @param productId  产品ID
	 */
	private void doPost(String path, String filePath,String productId){
		UtilsLog.getInstance().PrintLog("shang222","111111111111");
		// Multipart POST through xUtils with a productId field and the WAV as the file part.
		RequestParams params = new RequestParams(path);
		// 设置为multipart表单上传
		params.setMultipart(true);
		params.addParameter("productId",productId);
		params.addParameter("file", new File(filePath));
		// 开始上传
		x.http().post(params, new Callback.CommonCallback<String>(){

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				UtilsLog.getInstance().PrintLog("shang222","\u53d6\u6d88");
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}
			@Override
			public void onFinished() {
				UtilsLog.getInstance().PrintLog("shang222","\u5b8c\u6210222");
			}
			@Override
			public void onSuccess(String result) {
					UtilsLog.getInstance().PrintLog("shang222",result);
				try {
					JSONObject json = new JSONObject(result);
					// Only code 0 forwards data, sending the string to MainActivity's handler as a
					// message whose what is voiveCode. Other codes and parse failures send no
					// message.
					if (json.getInt("code") == 0) {
						UtilsLog.getInstance().PrintLog("shang222","eeeeeeeeeeeeeeeeeeee");
						String voice = json.getString("data");
						Message message = MainActivity.getInstance().handler.obtainMessage() ;
						message.what = MainActivity.getInstance().voiveCode ;
						message.obj = voice ;
						MainActivity.getInstance().handler.sendMessage(message);
							UtilsLog.getInstance().PrintLog("shang222","onSuccess: \u4e0a\u4f20\u6210\u529f");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/***
	 * 下载语音
	 */
	public void downLoadShoppingVoice() {
		// Queues a GET for the shopping list and starts one file download per remark of type 2,
		// returning before any response arrives.
		StringRequest request  = new StringRequest(Request.Method.GET, Commons_URL.getInstance().getShopping,   new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					UtilsLog.getInstance().PrintLog("ggsgds","111111111111111111111");
					JSONObject json = new JSONObject(response);
					if (json.getInt("code") == 0) {
						JSONArray data = json.getJSONArray("data");
						if (data.length() != 0) {
															for (int i = 0; i < data.length(); i++) {
								JSONObject dataValue = data.getJSONObject(i);
									// If an item has no remark array, getJSONArray throws, and the
									// outer catch then skips all remaining items.
									JSONArray remarkJsonArray = dataValue.getJSONArray("remark");
									if (remarkJsonArray.length() != 0) {
										{
											for (int j = 0; j < remarkJsonArray.length(); j++) {
												JSONObject remarkValues = remarkJsonArray.getJSONObject(j);
												// optInt gives 0 when type is absent, so such
												// entries are skipped.
												int typeValue = remarkValues.optInt("type");
												if (typeValue == 2) {
													String pathValue = remarkValues.optString("content");
													// The file name is the text after the last slash, so
													// "voice/x/a.wav" gives "a.wav". The download URL is
													// the base URL plus the whole content path.
													String  wavName =	(pathValue.substring(pathValue.lastIndexOf("/")+1, pathValue.length())) ;
													String downPath = Commons_URL.getInstance().downLoadVoiceBaseUrl + pathValue ;
													downloadVoice(downPath, wavName);
												}
											}
										}
									}
								}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					UtilsLog.getInstance().PrintLog("ggsgds",e.toString());
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<>();
				return params;

			}
		};
		// 20-second initial timeout, at most one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
		     mRequestQueue .add(request) ;
	}

	/***
	 * 下载语音
	 * @param path  下载地址
	 * @param wavname  wave 文件名字
	 */
	private void downloadVoice(String path , final String wavname) {
		UtilsLog.getInstance().PrintLog("ggsgds",path);
		// Saves the file into path_file under wavname, the same folder that recordings use.
		OkHttpUtils.get().url(path)
				.build()
				.execute(new FileCallBack(path_file, wavname)
						{
							@Override
							public void inProgress(float progress, long total) {
								// Logs the saved path once progress reaches 1.0, meaning the
								// download is complete; onResponse does nothing more.
								if (progress == 1.0) {
									UtilsLog.getInstance().PrintLog("ggsgds",path_file+wavname);
								}
							}

							@Override
							public void onError(Call call, Exception e) {
								UtilsLog.getInstance().PrintLog("ggsgds",e.toString());
							}

							@Override
							public void onResponse(File file) {
							}
						}
				);
	}

	/***
	 * 获取语音时间，单位秒
	 * @param voicePath : 语音地址
	 * @return :	语音时间
	 */
	public String getVoiceTime(String voicePath) {
		// A missing file, or one the player can't prepare, gives "0".
		File file = new File(voicePath);
		if (file.exists()) {
			MediaPlayer mp = MediaPlayer.create(context, Uri.parse(voicePath));
			if (mp == null) {
				return "0";
			}
			// The duration is in milliseconds. Integer division drops the remainder and one is
			// added, so 2500 ms gives "3" and 3000 ms gives "4". The player is released before
			// returning.
			int duration = mp.getDuration();
			mp.release();
			return duration / 1000 + 1 + "";
		}
		return "0";
	}
}
