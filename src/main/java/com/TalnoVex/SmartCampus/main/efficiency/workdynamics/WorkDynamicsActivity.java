package com.TalnoVex.SmartCampus.main.efficiency.workdynamics;

import com.TalnoVex.SmartCampus.R;
import com.TalnoVex.SmartCampus.main.efficiency.TitleActivity;

/**
 * Started by the app; shows only its title.
 */
public class WorkDynamicsActivity extends TitleActivity {
    public WorkDynamicsActivity() {
        super(R.string.workdynamics);
    }
}
