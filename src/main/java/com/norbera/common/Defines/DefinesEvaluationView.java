/*
 * An evaluation cell is a standard media view that turns its accessory on when constructed.
 */
package com.norbera.common.Defines;

public class DefinesEvaluationView extends DefinesStandardMediaView
{
    public DefinesEvaluationView()
    {
        ShowAccessory(true);
    }
}
