/*
 * Binds an image view, one edit text and two text views of GetVINCodeActivity from a root view and
 * nulls them on unbind. Each lookup is required, so a missing id or a view of another type stops
 * construction with an IllegalStateException naming the field.
 */
package com.lanmerel.femv2.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanmerel.femv2.R;

public class GetVINCodeActivity_ViewBinding implements Unbinder {
  private GetVINCodeActivity target;

  public GetVINCodeActivity_ViewBinding(GetVINCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public GetVINCodeActivity_ViewBinding(GetVINCodeActivity target, View source) {
    this.target = target;

    target.image_picture = Utils.findRequiredViewAsType(source, R.id.image_picture, "field 'image_picture'", ImageView.class);
    // edt_aivnum_1 must be an EditText or a subclass; a plain TextView with this id fails the type
    // check.
    target.edt_aivnum_1 = Utils.findRequiredViewAsType(source, R.id.edt_aivnum_1, "field 'edt_aivnum_1'", EditText.class);
    target.txt_queryvin = Utils.findRequiredViewAsType(source, R.id.txt_queryvin, "field 'txt_queryvin'", TextView.class);
    target.txt_getpicture = Utils.findRequiredViewAsType(source, R.id.txt_getpicture, "field 'txt_getpicture'", TextView.class);
  }

  @Override
  public void unbind() {
    GetVINCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeated unbind throws.
    this.target = null;

    target.image_picture = null;
    target.edt_aivnum_1 = null;
    target.txt_queryvin = null;
    target.txt_getpicture = null;
  }
}
