/*
 * Standard media cell view that only changes the background name to "bg_cell_info".
 */
package com.norbera.common.Defines;

public class DefinesRecordingCellView extends DefinesStandardMediaView{

    protected String GetCellBackground() {
        return "bg_cell_info";
    }

}
