package my.akses.akses_pos

import android.app.Activity
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Second-screen (customer-facing) support using the **Presentation API**.
 * The page is rendered onto the secondary Display via [CustomerDisplayPresentation].
 */
class SecondScreen(private val activity: Activity) {

    private val main = Handler(Looper.getMainLooper())
    private var presentation: CustomerDisplayPresentation? = null
    private var currentUrl: String? = null
    private var listener: DisplayManager.DisplayListener? = null

    private fun getDisplayManager(): DisplayManager =
        activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager

    fun handle(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "show" -> {
                val url = call.argument<String>("url")
                if (url.isNullOrBlank()) {
                    result.error("bad_args", "url is required", null)
                } else result.success(show(url))
            }
            // The caller's hide also forgets the URL, so a display added later doesn't re-show it.
            "hide" -> { currentUrl = null; hide(); result.success(true) }
            "isShowing" -> result.success(presentation?.isShowing == true)
            "reload" -> {
                presentation?.reload()
                // Reports whether a presentation existed; reload does nothing when there is none.
                result.success(presentation != null)
            }
            "list" -> result.success(listDisplays())
            "diagnose" -> result.success(diagnose())
            else -> result.notImplemented()
        }
    }

    /** Valid presentation displays, or any valid non-default display if there are none. */
    private fun listDisplays(): List<Map<String, Any>> {
        val presentationDisplays = getDisplayManager()
            .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
            .filter { it.isValid }
        // Fallback displays get presentationCategory false, since none are in the presentation
        // list.
        val displays = presentationDisplays.ifEmpty { nonDefaultDisplays() }
        return displays.map { display ->
            mapOf(
                "id" to display.displayId,
                "name" to display.name,
                "valid" to display.isValid,
                "presentationCategory" to presentationDisplays.any { it.displayId == display.displayId },
            )
        }
    }

    private fun nonDefaultDisplays(): List<Display> =
        getDisplayManager().displays
            .filter { it.displayId != Display.DEFAULT_DISPLAY && it.isValid }

    /** Device info plus every display, including the default one, for diagnosing. */
    private fun diagnose(): Map<String, Any> {
        val dm = getDisplayManager()
        val all = dm.displays.toList()
        val presentationIds = dm
            .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
            .map { it.displayId }
        return mapOf(
            "manufacturer" to Build.MANUFACTURER,
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "device" to Build.DEVICE,
            "sdkInt" to Build.VERSION.SDK_INT,
            "totalDisplays" to all.size,
            "presentationDisplays" to presentationIds.size,
            "displays" to all.map {
                mapOf(
                    "id" to it.displayId,
                    "name" to it.name,
                    "isDefault" to (it.displayId == Display.DEFAULT_DISPLAY),
                    "valid" to it.isValid,
                    "state" to it.state,
                    "flags" to it.flags,
                    "presentationCategory" to presentationIds.contains(it.displayId),
                )
            },
        )
    }

    private fun show(url: String): Boolean {
        val display = getDisplayManager()
            .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
            .firstOrNull { it.isValid }
            // kendini yakalayamadıysa: varsayılan olmayan herhangi bir ekran
            ?: getDisplayManager().displays
                .firstOrNull { it.displayId != Display.DEFAULT_DISPLAY && it.isValid }
            ?: run { hide(); return false }

        // Set before presenting, so the display listener can re-show this URL later.
        currentUrl = url
        val existing = presentation
        // İkinci monitör zaten gösteriliyorsa yeniden oluşturma — sayfayı yerinde yükle.
        if (existing != null && existing.isShowing
            && existing.display.displayId == display.displayId
        ) {
            existing.load(url)
            registerListener()
            return true
        }

        // Only one presentation exists at a time; one on another display is torn down before the
        // new one is created.
        hide()
        return try {
            val p = CustomerDisplayPresentation(activity, display, url)
            // Clears the field when the dialog is dismissed from outside hide(), so isShowing and
            // reload stop referring to a closed presentation; only while the field still holds this
            // one, since the listener runs later, when a newer presentation may have replaced it.
            p.setOnDismissListener { if (presentation === p) presentation = null }
            p.show()
            presentation = p
            registerListener()
            true
        } catch (e: Throwable) {
            Log.w("SecondScreen", "could not present: $e")
            presentation = null
            false
        }
    }

    private fun hide() {
        presentation?.let {
            // WebView'ı önce durdur, sonra kapat.
            it.destroyWebView()
            // A failing dismiss is ignored so the field is still cleared below.
            try {
                it.dismiss()
            } catch (_: Throwable) {}
        }
        presentation = null
    }

    /** Re-present onto a newly attached display, or drop if it was removed. */
    private fun registerListener() {
        // Registered once and kept across hide(); only dispose() unregisters it.
        if (listener != null) return
        val l = object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {
                // A monitor was just connected — bring up the customer page.
                main.post { currentUrl?.let { show(it) } }
            }

            override fun onDisplayRemoved(displayId: Int) {
                main.post {
                    // Removal of any other display leaves the current presentation alone.
                    if (presentation?.display?.displayId == displayId) hide()
                }
            }

            override fun onDisplayChanged(displayId: Int) {}
        }
        getDisplayManager().registerDisplayListener(l, main)
        listener = l
    }

    fun dispose() {
        // Unregistered first so no posted callback re-shows after disposal.
        listener?.let { getDisplayManager().unregisterDisplayListener(it) }
        listener = null
        hide()
    }
}
