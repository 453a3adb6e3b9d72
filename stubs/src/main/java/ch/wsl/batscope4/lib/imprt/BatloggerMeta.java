package ch.wsl.batscope4.lib.imprt;

/**
 * Stands in for the host library's keys of Batlogger recorder values.
 */
public enum BatloggerMeta {
    Trg_Val0, Trg_Val1, Trg_Val2, Trg_Val3, Trg_Val4, Trg_Val5,
    Trg_Par0, Trg_Par1, Trg_Par2, Trg_Par3, Trg_Par4, Trg_Par5,
    Trgs_MinFreq, Trgs_MaxFreq, Trgs_Period,
    Trgr_Event, Trgr_PeakFreq, Trgr_CrestFactor, Trgr_Level,
    Mic_ChannelNo, Mic_Gain, Mic_HasTriggered, Mic_Humidity, Mic_Temp;

    /**
     * The recorder-value key.
     */
    public String n() {
        return name();
    }
}
