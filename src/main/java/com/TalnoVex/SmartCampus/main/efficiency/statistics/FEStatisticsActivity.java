package com.TalnoVex.SmartCampus.main.efficiency.statistics;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FEStatisticsActivity extends TitleActivity {
    public FEStatisticsActivity() {
        super(R.string.efficiency_statistics);
    }
}
