/*
 * Drives the speedometer activity through Robolectric's lifecycle controller, stored preferences
 * and simulated location fixes. It then checks the shown speed, unit label, gas icon and stored
 * values. Each test builds its own controller. The helpers re-read views and preferences on every
 * access, so values written between steps take effect at the next pause and resume or the next
 * fix.
 */
package com.github.soltalia.statefulspeedometer.viewers

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.github.soltalia.statefulspeedometer.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DigitalSpeedometer1ActivityTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Each access returns a fresh editor, so every chain ends in its own commit.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(context).edit()
    private val locationManager get() = shadowOf(context.getSystemService(LocationManager::class.java))
    private val controller = Robolectric.buildActivity(DigitalSpeedometer1Activity::class.java)
    private val activity get() = controller.get()

    private fun speed() = activity.findViewById<TextView>(R.id.digital_meter1_textview).text.toString()
    private fun unit() = activity.findViewById<TextView>(R.id.digital_meter1_unit_textview).text.toString()
    private fun gasIcon() = activity.findViewById<View>(R.id.digital_meter1_gas_icon).visibility
    /**
     * Reads the raw map entry, so the stored type shows: a Float for distances and an Int for the
     * unit.
     */
    private fun stored(key: String) = PreferenceManager.getDefaultSharedPreferences(context).all[key]

    /**
     * Only latitude and speed are set, so moving between two fixes is purely north–south.
     */
    private fun fix(speed: Float, latitude: Double = 0.0) {
        val location = Location("gps")
        location.latitude = latitude
        location.speed = speed
        locationManager.simulateLocation(location)
        // Drains the main looper so queued location callbacks run before the assertions read the
        // views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherOpensWithPlaceholderUnitLabelAndGasIconFromStoredValues() {
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!.component!!
        assertEquals(DigitalSpeedometer1Activity::class.java.name, launcher.className)
        controller.setup()
        // With nothing stored and no fix yet, the speed shows the placeholder and unit 0 shows
        // km/h.
        assertEquals(listOf("...", "km/h", View.INVISIBLE), listOf(speed(), unit(), gasIcon()))
        preferences.putInt("preference_speed_unit", 3).putFloat("current_gas_distance", 50f).commit()
        // Pausing and resuming makes the activity re-read the stored unit and gas distance.
        controller.pause().resume()
        assertEquals(listOf("mph", View.VISIBLE), listOf(unit(), gasIcon()))
        // As expected here, an out-of-range unit of 4 leaves the label at mph.
        preferences.putInt("preference_speed_unit", 4).commit()
        controller.pause().resume()
        assertEquals("mph", unit())
    }

    @Test
    fun fixesShowTheMeanOfTheLastSixSpeedsInTheStoredUnit() {
        // Without a stored provider nothing is subscribed, as the empty-provider test shows.
        preferences.putString("preference_location_provider", "gps").commit()
        controller.setup()
        fix(20f)
        repeat(5) { fix(5f) }
        // The fixes are 20 and five times 5, so the mean is 45 / 6 = 7.5 m/s, and 7.5 × 3.6 gives
        // 27.000.
        assertEquals("27.000", speed())
        fix(5f)
        // The seventh fix pushes out the 20, leaving six 5s: 5 × 3.6 = 18.000.
        assertEquals("18.000", speed())
        preferences.putInt("preference_speed_unit", 3).commit()
        fix(5f)
        // 5 m/s × 3600 / 1609.344 ≈ 11.185 mph.
        assertEquals("11.185", speed())
    }

    @Test
    fun distanceBetweenFixesIsStoredAndShowsTheGasIcon() {
        preferences.putString("preference_location_provider", "gps").putFloat("gas_warning_distance", 1f).commit()
        controller.setup()
        fix(0f)
        // A 0.01° latitude step at the equator is about 1.106 km; the 0.01 tolerance absorbs the
        // float rounding.
        fix(0f, 0.01)
        assertEquals(1.106f, stored("total_distance") as Float, 0.01f)
        assertEquals(1.106f, stored("current_gas_distance") as Float, 0.01f)
        // 1.106 km meets the 1 km warning distance, so the icon turns visible.
        assertEquals(View.VISIBLE, gasIcon())
    }

    @Test
    fun emptyOrDisabledProviderSubscribesToNothing() {
        controller.setup()
        fix(5f)
        assertEquals("...", speed())
        preferences.putString("preference_location_provider", "gps").commit()
        locationManager.setProviderEnabled("gps", false)
        controller.pause().resume()
        fix(5f)
        assertEquals("...", speed())
    }

    @Test
    fun stopEndsUpdatesAndResumeSubscribesAgain() {
        preferences.putString("preference_location_provider", "gps").commit()
        // Stopped activities must not receive fixes, so the speed stays at the placeholder.
        controller.setup().pause().stop()
        fix(5f)
        assertEquals("...", speed())
        controller.restart().resume()
        fix(5f)
        // Only the fix after resume was recorded, so the mean is that single 5 m/s, shown as
        // 18.000.
        assertEquals("18.000", speed())
    }

    @Test
    fun tapMovesTheUnitOnAndWrapsAfterMph() {
        val meter = controller.setup().get().findViewById<View>(R.id.car_meter1_root_view)
        // One tap moves unit 0 to 1, which labels as kn.
        meter.performClick()
        assertEquals("kn", unit())
        assertEquals(1, stored("preference_speed_unit"))
        preferences.putInt("preference_speed_unit", 3).commit()
        // From 3, the tap wraps to 0 and km/h.
        meter.performClick()
        assertEquals("km/h", unit())
        assertEquals(0, stored("preference_speed_unit"))
    }

    @Test
    fun formatSpeedDropsDecimalsAsTheWholePartGrows() {
        val format = DigitalSpeedometer1Activity.Companion::formatSpeed
        // In each case five digits are kept: decimals shrink from four to one as the whole part
        // grows from one digit to four.
        assertEquals(listOf("9.9900", "10.000", "100.00", "1000.0"), listOf(9.99, 10.0, 100.0, 1000.0).map(format))
    }
}
