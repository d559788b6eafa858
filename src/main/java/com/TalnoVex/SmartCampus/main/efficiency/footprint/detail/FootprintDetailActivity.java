package com.TalnoVex.SmartCampus.main.efficiency.footprint.detail;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FootprintDetailActivity extends TitleActivity {
    public FootprintDetailActivity() {
        super(R.string.efficiency_footprint_detail);
    }
}
