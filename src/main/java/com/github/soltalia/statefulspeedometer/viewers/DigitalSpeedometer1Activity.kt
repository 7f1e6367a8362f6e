/*
 * Shows a digital speed readout screen whose unit label and gas-warning icon are driven by values
 * in the default shared preferences. onCreate inflates the layout, wires a SpeedLocationListener
 * and a click listener, and reads the distance counters. onResume re-reads those counters,
 * refreshes the unit label and icon, and subscribes the listener to the preferred location
 * provider. onStop unsubscribes it, so updates only flow between resume and stop.
 */
package com.github.soltalia.statefulspeedometer.viewers

import speed.SpeedHistory
import listener.ClickListener
import listener.SpeedLocationListener
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.github.soltalia.statefulspeedometer.R
import app.BaseActivity

class DigitalSpeedometer1Activity : BaseActivity() {

    companion object {

        const val INITIAL_VALUE = 0

        /**
         * Fewer decimals are shown as the integer part grows, keeping roughly five significant
         * digits, e.g. 1234.5 gives "1234.5", 123.456 gives "123.46" and 7.0 gives "7.0000";
         * negative speeds fall through to four decimals, and String.format uses the default
         * locale's decimal separator.
         */
        fun formatSpeed(speed: Double): String {
            if (speed >= 1000) {
                return String.format("%.1f", speed)
            } else if (speed >= 100) {
                return String.format("%.2f", speed)
            } else if (speed >= 10) {
                return String.format("%.3f", speed)
            } else {
                return String.format("%.4f", speed)
            }
        }
    }


    lateinit var locationManager: LocationManager
    lateinit var locationListener: SpeedLocationListener
    val speedHistory = SpeedHistory(6)

    var lastLocation: Location? = null
    var sampleCount: Int = 0

    var totalDistance = 0.0
    var gasWarningDistance = 0.0
    var currentGasDistance = 0.0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.activity_viewers_digital_meter1)


        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationListener = SpeedLocationListener(this)

        findViewById<View>(R.id.car_meter1_root_view).setOnClickListener(ClickListener(1, this))


        // The preferences hold these as Float and they are widened to Double; absent keys yield 0,
        // 50 and 0.
        totalDistance = PreferenceManager.getDefaultSharedPreferences(this).getFloat("total_distance", 0.0F).toDouble()
        gasWarningDistance = PreferenceManager.getDefaultSharedPreferences(this).getFloat("gas_warning_distance", 50.0F).toDouble()
        currentGasDistance = PreferenceManager.getDefaultSharedPreferences(this).getFloat("current_gas_distance", 0.0F).toDouble()


        // The icon appears once the distance reaches the threshold, e.g. 50.0 >= 50.0 is visible;
        // INVISIBLE keeps the icon's layout space.
        if (currentGasDistance >= gasWarningDistance) {
            findViewById<View>(R.id.digital_meter1_gas_icon).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.digital_meter1_gas_icon).visibility = View.INVISIBLE
        }
    }

    override fun onResume() {

        super.onResume()
        // The placeholder stays until a reading replaces it, or indefinitely if no provider is
        // registered below.
        findViewById<TextView>(R.id.digital_meter1_textview).text = "..."

        // Removing first keeps repeated resumes from registering the same listener twice.
        locationManager.removeUpdates(locationListener)
        val providers = locationManager.getProviders(true)
        val preferredProvider = PreferenceManager.getDefaultSharedPreferences(this)
            .getString("preference_location_provider", "")!!
        // Updates are requested only when the saved provider is among the currently enabled ones;
        // otherwise nothing is registered.
        var found = false
        for (provider in providers) {
            if (provider == preferredProvider) {
                found = true
            }
        }
        if (found) {
            // Zero minimum time and distance ask for every fix the provider delivers.
            locationManager.requestLocationUpdates(preferredProvider, 0, 0f, locationListener)
        }

        // The counters are re-read here as well as in onCreate, so values saved while the activity
        // was paused are shown on return.
        totalDistance = PreferenceManager.getDefaultSharedPreferences(this).getFloat("total_distance", 0.0F).toDouble()
        gasWarningDistance = PreferenceManager.getDefaultSharedPreferences(this).getFloat("gas_warning_distance", 50.0F).toDouble()
        currentGasDistance = PreferenceManager.getDefaultSharedPreferences(this).getFloat("current_gas_distance", 0.0F).toDouble()

        updateUnitLabel()
        if (currentGasDistance >= gasWarningDistance) {
            findViewById<View>(R.id.digital_meter1_gas_icon).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.digital_meter1_gas_icon).visibility = View.INVISIBLE
        }

    }

    override fun onStop() {
        // Stopping updates here pairs with the registration in onResume.
        locationManager.removeUpdates(locationListener)
        super.onStop()
    }


    fun updateUnitLabel() {
        // Codes 0 to 3 select a label; any other value leaves the label unchanged.
        val unit = PreferenceManager.getDefaultSharedPreferences(this).getInt("preference_speed_unit", 0)
        if (unit == 0) {
            findViewById<TextView>(R.id.digital_meter1_unit_textview).text = getText(R.string.unit_km_per_hour)
        } else if (unit == 1) {
            findViewById<TextView>(R.id.digital_meter1_unit_textview).text = getText(R.string.unit_knot)
        } else if (unit == 2) {
            findViewById<TextView>(R.id.digital_meter1_unit_textview).text = getText(R.string.unit_meter_per_second)
        } else if (unit == 3) {
            findViewById<TextView>(R.id.digital_meter1_unit_textview).text = getText(R.string.unit_mile_per_hour)
        }

    }

}
