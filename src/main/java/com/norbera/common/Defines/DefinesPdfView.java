/*
 * A standard media view that switches its accessory on when constructed.
 */
package com.norbera.common.Defines;

public class DefinesPdfView extends DefinesStandardMediaView{

    public DefinesPdfView()
    {
        ShowAccessory(true);
    }
}
