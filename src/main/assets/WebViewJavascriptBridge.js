(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {}, callbacks = {}, nextId = 1, receiver = null;

    function text(data) {
        return data === undefined || typeof data === 'string' ? data : JSON.stringify(data);
    }

    function post(message) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'yy://message/' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(frame);
        setTimeout(function () { frame.parentNode.removeChild(frame); }, 0);
    }

    function callHandler(handlerName, data, responseCallback) {
        var message = {handlerName: handlerName, data: text(data)};
        if (responseCallback) {
            message.callbackId = 'cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[message.callbackId] = responseCallback;
        }
        post(message);
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        send: function (data, responseCallback) {
            callHandler(undefined, data, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        init: function (messageHandler) {
            receiver = messageHandler;
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = message.handlerName ? handlers[message.handlerName] : receiver;
            if (handler) {
                handler(message.data, function (responseData) {
                    if (message.callbackId) {
                        post({responseId: message.callbackId, responseData: text(responseData)});
                    }
                });
            }
        }
    };

    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady', false, false);
    document.dispatchEvent(event);
})();
