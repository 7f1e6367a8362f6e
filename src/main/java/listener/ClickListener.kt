/*
 * On each tap, adds the constructor's step to the stored speed unit and takes the sum modulo four.
 * It saves the result with apply, then has the activity refresh its unit label.
 */
package listener

import android.preference.PreferenceManager
import android.view.View
import com.github.soltalia.statefulspeedometer.viewers.DigitalSpeedometer1Activity

class ClickListener(private val step: Int, private val activity: DigitalSpeedometer1Activity) : View.OnClickListener {

    override fun onClick(view: View) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // After mph (3) comes km/h (0) again.
        val unit = (preferences.getInt("preference_speed_unit", 0) + step) % 4
        preferences.edit().putInt("preference_speed_unit", unit).apply()
        activity.updateUnitLabel()
    }
}
