/*
 * Turns each location fix into stored trip distance, a shown speed and the gas icon's visibility.
 * Distance and speed history live on the activity. So lastLocation must be replaced on every fix,
 * or the next fix would measure the same stretch again.
 */
package listener

import android.location.Location
import android.location.LocationListener
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.github.soltalia.statefulspeedometer.R
import com.github.soltalia.statefulspeedometer.viewers.DigitalSpeedometer1Activity

class SpeedLocationListener(private val activity: DigitalSpeedometer1Activity) : LocationListener {

    override fun onLocationChanged(location: Location) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // Adds the km since the last fix and stores them.
        activity.lastLocation?.let { lastLocation ->
            val distance = lastLocation.distanceTo(location) / 1000.0
            // distanceTo returns metres, so a 1106 m step adds 1.106 to both totals. On the first
            // fix lastLocation is null and nothing is added.
            activity.totalDistance += distance
            activity.currentGasDistance += distance
            preferences.edit()
                .putFloat("total_distance", activity.totalDistance.toFloat())
                .putFloat("current_gas_distance", activity.currentGasDistance.toFloat())
                .apply()
        }
        activity.lastLocation = location

        // Speeds come in m/s; values other than 1 to 3 show km/h.
        activity.speedHistory.add(location.speed.toDouble())
        // The unit is read on every fix, so a change shows at the next reading. For example, 5 m/s
        // becomes 18 km/h with 3.6, about 9.72 kn with 3600/1852 and about 11.18 mph with
        // 3600/1609.344.
        val factor = when (preferences.getInt("preference_speed_unit", 0)) {
            1 -> 3600 / 1852.0
            2 -> 1.0
            3 -> 3600 / 1609.344
            else -> 3.6
        }
        activity.findViewById<TextView>(R.id.digital_meter1_textview).text =
            DigitalSpeedometer1Activity.formatSpeed(activity.speedHistory.average() * factor)

        // The comparison is inclusive, so a distance exactly equal to the warning distance already
        // shows the icon.
        if (activity.currentGasDistance >= activity.gasWarningDistance) {
            activity.findViewById<View>(R.id.digital_meter1_gas_icon).visibility = View.VISIBLE
        } else {
            activity.findViewById<View>(R.id.digital_meter1_gas_icon).visibility = View.INVISIBLE
        }
    }
}
