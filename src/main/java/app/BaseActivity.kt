/*
 * An open Activity subclass with no members, for other activities to extend.
 */
package app

import android.app.Activity

open class BaseActivity : Activity()
