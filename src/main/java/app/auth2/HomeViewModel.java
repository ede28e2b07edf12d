package app.auth2;

import androidx.lifecycle.MutableLiveData;

import app.nfc.passport.ArabicTransliterator;
import app.nfc.passport.ScanSession;
import app.nfc.passport.SessionHolder;

/**
 * The field initializers below run before this constructor body, so titleText and the other fields
 * already exist here.
 */
public final class HomeViewModel {
    public HomeViewModel() {
        // This changes a shared helper reached through a companion object, so it affects every
        // other user of that helper, not only this model.
        ArabicTransliterator.Companion.getHelper().enabled = false;
        MutableLiveData mutableLiveData = this.titleText;
        SessionHolder companion = ScanSession.Companion;
        // This copies the current session's title, subtitle and footer once. Later changes to the
        // session are not reflected.
        mutableLiveData.setValue(companion.getCurrent().title);
        this.subtitleText.setValue(companion.getCurrent().subtitle);
        this.footerText.setValue(companion.getCurrent().footer);
    }

    public final MutableLiveData searchText = new MutableLiveData("");
    public final MutableLiveData titleText = new MutableLiveData("");
    public final MutableLiveData subtitleText = new MutableLiveData("");
    public final MutableLiveData footerText = new MutableLiveData("");
    public final MutableLiveData enabledFlag = new MutableLiveData(false);
    public final MutableLiveData countValue = new MutableLiveData(0);
    public final MutableLiveData flagG = new MutableLiveData(false);
    public final MutableLiveData flagH = new MutableLiveData(false);
    /**
     * itemsList starts out with no value, unlike the other fields, which have defaults.
     */
    public final MutableLiveData itemsList = new MutableLiveData();
    public final MutableLiveData pageCount = new MutableLiveData(0);
    public final MutableLiveData flagK = new MutableLiveData(false);
}
