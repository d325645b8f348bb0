package app.trust;

import com.telranix.ai.ui.OnboardingActivity;
import com.google.android.gms.internal.ads.MS;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * kind picks the behaviour. 0 forwards c to the OnboardingActivity's page update. 1 answers a and
 * c with b(false) on the target. 2 sends every call to each entry in a callback list.
 */
public final class CallbackDispatcher extends w1.h_2 {
    public final int kind;
    public final Object target;

    public CallbackDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void a(int i) {
        switch (this.kind) {
            case 1:
                ((MS) this.target).b(false);
                return;
            case 2:
                try {
                    // Callbacks run in list order. If a callback adds or removes entries during
                    // dispatch, the iterator fails and the error below is raised.
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((w1.h_2) it.next()).a(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    @Override
    public void b(int i, float f, int i2) {
        switch (this.kind) {
            case 2:
                try {
                    Iterator it = ((ArrayList) this.target).iterator();
                    while (it.hasNext()) {
                        ((w1.h_2) it.next()).b(i, f, i2);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    @Override
    public final void c(int i) {
        int i2 = this.kind;
        Object obj = this.target;
        switch (i2) {
            case 0:
                int i3 = OnboardingActivity.START_PAGE;
                ((OnboardingActivity) obj).updatePage(i);
                return;
            case 1:
                ((MS) obj).b(false);
                return;
            default:
                // Every kind other than 0 and 1 lands here, so the target must be the callback
                // list.
                try {
                    Iterator it = ((ArrayList) obj).iterator();
                    while (it.hasNext()) {
                        ((w1.h_2) it.next()).c(i);
                    }
                    return;
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
        }
    }

    /**
     * Starts kind 2 with an empty list. Kinds 0 and 1 need the two-argument constructor.
     */
    public CallbackDispatcher() {
        this.kind = 2;
        this.target = new ArrayList(3);
    }
}
