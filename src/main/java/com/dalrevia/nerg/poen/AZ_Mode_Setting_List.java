package com.dalrevia.nerg.poen;

import android.app.Activity;

/** The Mode tab. Its screen is not part of this code. */
public class AZ_Mode_Setting_List extends Activity {
}
