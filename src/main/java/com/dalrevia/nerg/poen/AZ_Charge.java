package com.dalrevia.nerg.poen;

import android.app.Activity;

/** The Charge tab. Its screen is not part of this code. */
public class AZ_Charge extends Activity {
}
