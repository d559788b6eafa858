package com.TalnoVex.SmartCampus.main.efficiency.visitor;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class VisitorActivity extends TitleActivity {
    public VisitorActivity() {
        super(R.string.efficiency_visitor);
    }
}
