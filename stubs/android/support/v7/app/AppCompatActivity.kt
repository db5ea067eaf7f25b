// Stand-in for the support library's AppCompatActivity, which the registries reached here do not serve:
// a plain Activity, since every member MainActivity calls is Activity's.
package android.support.v7.app

import android.app.Activity

open class AppCompatActivity : Activity()
