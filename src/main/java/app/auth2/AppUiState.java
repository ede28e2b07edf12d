package app.auth2;

import androidx.lifecycle.MutableLiveData;

/**
 * Holds observable UI state. The initial values set here must match those in reset, except where
 * noted.
 */
public final class AppUiState {
    public final MutableLiveData flagA, flagB, flagC, flagD, progress,
            errorCode, statusCode, text, dataI, dataJ, dataK, flagL, flagM, flagN, flagO, flagP,
            flagQ, flagR, flagS, flagT, flagU, flagV, flagW, flagX, flagY, flagZ, flagAa, flagBb,
            textC, flagDd, flagEe, flagFf;

    public AppUiState() {
        flagA = new MutableLiveData(false);
        flagB = new MutableLiveData(false);
        flagC = new MutableLiveData(false);
        flagD = new MutableLiveData(false);
        // progress, errorCode and statusCode start out with no value, but reset sets them to "".
        // An observer therefore sees a value only after the first reset.
        progress = new MutableLiveData();
        errorCode = new MutableLiveData();
        statusCode = new MutableLiveData();
        text = new MutableLiveData(null);
        dataI = new MutableLiveData(null);
        dataJ = new MutableLiveData("");
        dataK = new MutableLiveData(null);
        flagL = new MutableLiveData(false);
        flagM = new MutableLiveData(false);
        flagN = new MutableLiveData(false);
        flagO = new MutableLiveData(false);
        flagP = new MutableLiveData(false);
        flagQ = new MutableLiveData(false);
        flagR = new MutableLiveData(false);
        // flagS, flagV, flagW, flagY, flagZ and flagAa default to true. Every other flag defaults
        // to false.
        flagS = new MutableLiveData(true);
        flagT = new MutableLiveData(false);
        flagU = new MutableLiveData(false);
        flagV = new MutableLiveData(true);
        flagW = new MutableLiveData(true);
        flagX = new MutableLiveData(false);
        flagY = new MutableLiveData(true);
        flagZ = new MutableLiveData(true);
        flagAa = new MutableLiveData(true);
        flagBb = new MutableLiveData(false);
        textC = new MutableLiveData("");
        flagDd = new MutableLiveData(false);
        flagEe = new MutableLiveData(false);
        flagFf = new MutableLiveData(false);
    }

    /**
     * setValue must run on the main thread. Each call notifies the active observers of that field,
     * once per field, in the order listed here.
     */
    public final void reset() {
        flagA.setValue(false);
        flagB.setValue(false);
        flagC.setValue(false);
        flagD.setValue(false);
        // These three get "" rather than the null they started with.
        progress.setValue("");
        errorCode.setValue("");
        statusCode.setValue("");
        text.setValue(null);
        dataI.setValue(null);
        dataJ.setValue("");
        dataK.setValue(null);
        flagL.setValue(false);
        flagM.setValue(false);
        flagN.setValue(false);
        flagO.setValue(false);
        flagP.setValue(false);
        flagQ.setValue(false);
        flagR.setValue(false);
        flagS.setValue(true);
        flagT.setValue(false);
        flagU.setValue(false);
        flagV.setValue(true);
        flagW.setValue(true);
        flagX.setValue(false);
        flagY.setValue(true);
        flagZ.setValue(true);
        flagAa.setValue(true);
        flagBb.setValue(false);
        textC.setValue("");
        flagDd.setValue(false);
        flagEe.setValue(false);
        flagFf.setValue(false);
    }

    /**
     * Same main-thread rule as reset.
     */
    public final void setText(String text) {
        this.text.setValue(text);
    }

    public final void setFlagB(boolean value) {
        this.flagB.setValue(value);
    }
}
