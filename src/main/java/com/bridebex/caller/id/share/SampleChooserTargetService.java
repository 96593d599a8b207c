package com.bridebex.caller.id.share;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;

import com.zentarel.SampleContact;

import java.util.ArrayList;
import java.util.List;

/**
 * A ChooserTargetService that exposes the sample contacts as targets in the system chooser.
 */
@TargetApi(Build.VERSION_CODES.M)
public class SampleChooserTargetService extends ChooserTargetService {

    /** Returns the sharing targets for the provided intent. */
    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName targetActivityName,
            IntentFilter matchedFilter) {
        List<ChooserTarget> chooserTargets = getTopChooserTargets(targetActivityName);
        return chooserTargets;
    }

    /** Builds one chooser target per sample contact, all pointing at SendMessageActivity. */
    private List<ChooserTarget> getTopChooserTargets(ComponentName targetActivityName) {
        // Every target opens SendMessageActivity in this package; targetActivityName is not used
        // to choose the component.
        ComponentName componentName = new ComponentName(
                        getPackageName(), SendMessageActivity.class.getCanonicalName());
        List<ChooserTarget> chooserTargets = new ArrayList<ChooserTarget>();

        // Contacts are held in memory and referenced by their index.
        int idx = 0;
        // Targets are added in SAMPLES order, so the running index matches the array position that
        // getSample resolves.
        for (SampleContact contact : SampleContact.SAMPLES) {
            SampleContact sample = SampleContact.getSample(idx);
            Bundle extras = new Bundle();
            // This index is the only contact reference the target carries; reordering SAMPLES
            // changes which contact it names.
            extras.putInt("contact_id", idx);
            chooserTargets.add(new ChooserTarget(
                    sample.getName(), // Display name of the target that appears to users.
                    // Icon that appears to users for a given target.
                    Icon.createWithResource(this, sample.getIconResId()),
                    0.5f,
                    componentName, // Component that's invoked when the target is selected.
                    extras
            ));
            idx++;
        }
        return chooserTargets;
    }

}
