package com.TalnoVex.SmartCampus.main.efficiency.footprint;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FEFootprintActivity extends TitleActivity {
    public FEFootprintActivity() {
        super(R.string.efficiency_footprint);
    }
}
