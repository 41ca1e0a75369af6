// Stand-in for Flutter's embedding (served by no registry here): a named channel on a messenger.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.setMethodCallHandler(name, handler)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
