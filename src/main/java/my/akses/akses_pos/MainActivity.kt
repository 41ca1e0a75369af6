/*
 * Sends every call on the second-screen channel to one SecondScreen made when the engine is
 * configured, and disposes it when the activity is destroyed.
 */
package my.akses.akses_pos

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {

    private var secondScreen: SecondScreen? = null

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val screen = SecondScreen(this)
        secondScreen = screen
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, CHANNEL)
            .setMethodCallHandler { call, result -> screen.handle(call, result) }
    }

    override fun onDestroy() {
        // Disposed before super.onDestroy(), while the activity still exists.
        secondScreen?.dispose()
        secondScreen = null
        super.onDestroy()
    }

    companion object {
        const val CHANNEL = "akses_pos/second_screen"
    }
}
