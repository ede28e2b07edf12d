package app.auth2;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds form state whose reset restores exactly the values set at construction.
 */
public final class FormState {
    public final MutableLiveData flagA = new MutableLiveData(false);
    public final MutableLiveData nullA = new MutableLiveData(null);
    public final MutableLiveData nullB = new MutableLiveData(null);
    public final MutableLiveData flagD = new MutableLiveData(false);
    public final MutableLiveData flagE = new MutableLiveData(false);
    public final MutableLiveData flagF = new MutableLiveData(false);
    public final MutableLiveData flagG = new MutableLiveData(false);
    public final MutableLiveData flagH = new MutableLiveData(false);
    public final MutableLiveData textI = new MutableLiveData("");
    public final MutableLiveData textJ = new MutableLiveData("");

    /**
     * setValue requires the main thread, and each field notifies its own observers in turn.
     */
    public final void reset() {
        flagA.setValue(false);
        // These two fields go back to null, not "", which matches how they were created.
        nullA.setValue(null);
        nullB.setValue(null);
        flagD.setValue(false);
        flagE.setValue(false);
        flagF.setValue(false);
        flagG.setValue(false);
        flagH.setValue(false);
        textI.setValue("");
        textJ.setValue("");
    }
}
