/*
 * Empty model that marks a missing row on one side of a comparison.
 */
package sse.ngts.common.plugin.view.ui.swing.diff;

import sse.ngts.common.core.model.Model;

public class NullObj extends Model{

    public NullObj() {
        super();
    }
}
