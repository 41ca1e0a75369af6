// Stand-in for Flutter's embedding (served by no registry here): a method call from the Dart side.
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {

    /** The value of [key] when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
