package com.dalrevia.nerg.poen;

import android.app.Activity;

/** The Battery Details tab. Its screen is not part of this code. */
public class AZ_Details extends Activity {
}
