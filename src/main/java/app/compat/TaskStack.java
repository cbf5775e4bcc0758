/*
 * Collects an ordered list of intents and starts them together as a fresh back stack in a new
 * task. Callers create an instance, add intents directly or by walking an activity's declared
 * parent chain, then call startActivities. The first intent in the list becomes the task root and
 * the last becomes the visible activity.
 */
package app.compat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;

public final class TaskStack implements Iterable<Intent> {

    private final ArrayList<Intent> intents = new ArrayList<>();
    private final Context context;

    private TaskStack(Context context) {
        this.context = context;
    }

    public static TaskStack create(Context context) {
        return new TaskStack(context);
    }

    public TaskStack addIntent(Intent nextIntent) {
        intents.add(nextIntent);
        return this;
    }

    /**
     * The activity's own parent intent wins over the NavUtils lookup. The parent's ancestors
     * go in before the parent itself. If no parent is found, nothing is added.
     */
    public TaskStack addParentActivities(Activity sourceActivity) {
        Intent parent = sourceActivity instanceof SupportParentActivity
                ? ((SupportParentActivity) sourceActivity).getSupportParentIntent()
                : null;
        if (parent == null) {
            parent = NavUtils.getParentActivityIntent(sourceActivity);
        }
        if (parent != null) {
            ComponentName target = parent.getComponent();
            // An implicit parent intent is resolved through PackageManager so that its own
            // ancestors can be looked up by component.
            if (target == null) {
                target = parent.resolveActivity(context.getPackageManager());
            }
            addAllParents(target);
            addIntent(parent);
        }
        return this;
    }

    public TaskStack addAllParents(ComponentName sourceActivityName) {
        // Each ancestor is inserted at this fixed index, which pushes the nearer ones after it, so
        // the chain ends up root first. Example: for C with parent B, and B with parent A, B is
        // inserted at k, then A at k, giving A, B.
        final int insertAt = intents.size();
        try {
            Intent parent = NavUtils.getParentActivityIntent(context, sourceActivityName);
            while (parent != null) {
                intents.add(insertAt, parent);
                parent = NavUtils.getParentActivityIntent(context, parent.getComponent());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("TaskStackBuilder", "Bad ComponentName while traversing activity parent metadata");
            // Intents inserted before the failure stay in the list.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void startActivities() {
        startActivities(null);
    }

    public void startActivities(Bundle options) {
        if (intents.isEmpty()) {
            throw new IllegalStateException(
                    "No intents added to TaskStackBuilder; cannot startActivities");
        }

        Intent[] intents = this.intents.toArray(new Intent[this.intents.size()]);
        // The first intent is copied before flags are added, so the stored intent is not changed.
        // NEW_TASK with CLEAR_TASK replaces any existing task, and TASK_ON_HOME puts home behind
        // it for Back.
        intents[0] = new Intent(intents[0]).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        if (!ContextCompat.startActivities(context, intents, options)) {
            // If ContextCompat reports that the batch could not be started, only the top intent is
            // launched, in a new task.
            Intent topIntent = new Intent(intents[intents.length - 1]);
            topIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(topIntent);
        }
    }

    @Deprecated
    @Override
    public Iterator<Intent> iterator() {
        // Returns the live list's iterator, so calling its remove changes the stack.
        return intents.iterator();
    }

    public interface SupportParentActivity {

        Intent getSupportParentIntent();
    }
}
