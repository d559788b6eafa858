package com.TalnoVex.SmartCampus.main.efficiency.onoff;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FEOnOffActivity extends TitleActivity {
    public FEOnOffActivity() {
        super(R.string.efficiency_onoff);
    }
}
