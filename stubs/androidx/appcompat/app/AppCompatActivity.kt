// Stand-in for androidx.appcompat's AppCompatActivity, which no reachable registry serves: a plain Activity.
package androidx.appcompat.app

import android.app.Activity

open class AppCompatActivity : Activity()
