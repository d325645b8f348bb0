/*
 * Empty AndroidViewModel for the settings screen, holding only the Application.
 */
package com.telranix.ai.ui.settings;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class SettingsViewModel extends AndroidViewModel {

    public SettingsViewModel(Application app) {
        super(app);
    }
}
