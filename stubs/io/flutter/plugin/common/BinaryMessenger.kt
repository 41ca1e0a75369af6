// Stand-in for Flutter's embedding (served by no registry here): delivers Dart's calls to handlers.
package io.flutter.plugin.common

class BinaryMessenger {

    private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        handlers[channel] = handler
    }

    /** The engine's way in: a call from Dart on [channel], answered through [result]. */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }
}
