/*
 * Drives the second-screen channel as Dart would, while Robolectric's shadow display manager adds
 * and removes displays. Each test starts from a set-up MainActivity, so the handler is already
 * registered. call() sends one method and returns its reply, and page() and webView() reach the
 * latest Presentation and its WebView shadow.
 */
package my.akses.akses_pos

import android.app.Presentation
import android.os.Build
import android.os.Looper
import android.view.Display
import android.view.ViewGroup
import android.webkit.WebView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplayManager

@RunWith(RobolectricTestRunner::class)
class SecondScreenTest {

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * The reply is read as soon as send returns, so only an answer given during the call counts;
     * an error comes back as its code alone.
     */
    private fun call(method: String, args: Any? = null): Any? {
        var reply: Any? = null
        controller.get().flutterEngine!!.dartExecutor.binaryMessenger.send(
            MainActivity.CHANNEL, MethodCall(method, args),
            object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                    reply = errorCode
                }
                override fun notImplemented() { reply = "notImplemented" }
            })
        return reply
    }

    /**
     * Idling the main looper lets whatever show posted to the main thread run before the test
     * inspects the page.
     */
    private fun show(url: String) = call("show", mapOf("url" to url)).also { idle() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * A display added without a type is not in the presentation category; the TYPE_EXTERNAL one
     * is, as the list test checks.
     */
    private fun plainDisplay() = ShadowDisplayManager.addDisplay("w480dp-h800dp")

    private fun customerDisplay() =
        ShadowDisplayManager.addDisplay("w480dp-h800dp", Display.TYPE_EXTERNAL)

    private fun page() = ShadowDialog.getLatestDialog() as Presentation?

    private fun webView(page: Presentation?) =
        shadowOf(page!!.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView)

    @Test
    fun showPicksThePresentationDisplayAndLoadsAgainInPlace() {
        // With only the built-in display, show answers false and shows nothing; a missing or blank
        // url answers bad_args.
        assertEquals(false, show("http://a"))
        assertNull(page())
        assertEquals("bad_args", call("show"))
        assertEquals("bad_args", call("show", mapOf("url" to " ")))

        plainDisplay()
        val customer = customerDisplay()
        assertEquals(true, show("http://a"))
        val first = page()!!
        assertTrue(first.isShowing)
        assertEquals(customer, first.display.displayId)
        assertEquals("http://a", webView(first).lastLoadedUrl)

        // A second show keeps the same Presentation and only loads the new url into it.
        assertEquals(true, show("http://b"))
        assertSame(first, page())
        assertEquals("http://b", webView(first).lastLoadedUrl)
    }

    @Test
    fun hideIsShowingAndReload() {
        customerDisplay()
        assertEquals(false, call("isShowing"))
        assertEquals(false, call("reload"))
        show("http://a")
        assertEquals(true, call("isShowing"))
        assertEquals(true, call("reload"))
        assertEquals(1, webView(page()).reloadInvocations)

        assertEquals(true, call("hide"))
        assertFalse(page()!!.isShowing)
        assertEquals(false, call("isShowing"))
    }

    @Test
    fun listDiagnoseAndUnknownMethods() {
        val plain = plainDisplay()
        // list leaves out display 0 and, once a customer display exists, lists only that one.
        assertEquals(listOf(plain to false), displays(call("list")))
        val customer = customerDisplay()
        assertEquals(listOf(customer to true), displays(call("list")))

        val info = call("diagnose") as Map<*, *>
        assertEquals(Build.VERSION.SDK_INT, info["sdkInt"])
        // Only the customer display counts as a presentation display, while displays lists all
        // three, with default display 0 first.
        assertEquals(1, info["presentationDisplays"])
        val all = (info["displays"] as List<*>).map { it as Map<*, *> }
        assertEquals(listOf(0 to true, plain to false, customer to false),
            all.map { it["id"] to it["isDefault"] })

        assertEquals("notImplemented", call("nope"))
    }

    private fun displays(list: Any?) =
        (list as List<*>).map { (it as Map<*, *>)["id"] to it["presentationCategory"] }

    @Test
    fun followsDisplaysAsTheyComeAndGo() {
        val plain = plainDisplay()
        // With no customer display, show falls back to the plain one; adding a customer display
        // then moves the page there without another show.
        assertEquals(true, show("http://a"))
        val fallback = page()!!
        assertEquals(plain, fallback.display.displayId)

        val customer = customerDisplay()
        val moved = page()!!
        assertTrue(moved.isShowing)
        assertEquals(customer, moved.display.displayId)
        assertEquals(true, call("isShowing"))
        assertEquals(true, call("reload"))

        // Losing the plain display leaves the page up; losing the customer display destroys its
        // WebView and isShowing turns false.
        ShadowDisplayManager.removeDisplay(plain)
        assertTrue(moved.isShowing)
        ShadowDisplayManager.removeDisplay(customer)
        assertTrue(webView(moved).wasDestroyCalled())
        assertEquals(false, call("isShowing"))

        // A new customer display brings the page back with the last url shown.
        customerDisplay()
        assertEquals("http://a", webView(page()).lastLoadedUrl)
        assertEquals(true, call("isShowing"))
        call("hide")
        assertFalse(page()!!.isShowing)
    }

    @Test
    fun destroyingTheActivityDisposesTheScreen() {
        customerDisplay()
        show("http://a")
        // After the activity is destroyed the page is hidden, and a new customer display opens no
        // other page.
        controller.destroy()
        val page = page()!!
        assertFalse(page.isShowing)
        customerDisplay()
        assertSame(page, page())
    }
}
