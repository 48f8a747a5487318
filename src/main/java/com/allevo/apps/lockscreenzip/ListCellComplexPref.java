/*
 * Wraps a list of pattern cells so ComplexPreferences can store and read it as a single object
 * under one key.
 */
package com.allevo.apps.lockscreenzip;

import com.allevo.apps.lockscreenzip.LockPatternView.Cell;

import java.util.List;

public class ListCellComplexPref {
    public List<Cell> listFileInfo;

    public List<Cell> getListFileInfo() {
        return listFileInfo;
    }

    public void setListFileInfo(List<Cell> listFileInfo) {
        this.listFileInfo = listFileInfo;
    }
}
