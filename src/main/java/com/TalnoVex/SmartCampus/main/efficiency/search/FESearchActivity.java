package com.TalnoVex.SmartCampus.main.efficiency.search;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class FESearchActivity extends TitleActivity {
    public FESearchActivity() {
        super(R.string.efficiency_search_title);
    }
}
