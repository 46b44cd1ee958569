package dortanex.tech.dsp.presentation.ads;

public abstract class AdStateSwitchMap {

}
