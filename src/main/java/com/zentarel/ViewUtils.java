/*
 * setEnabledWithAlpha disables a view and dims it to half opacity, or enables it at full opacity.
 * tintSelectHandles uses reflection on TextView's private editor object to replace the left, right
 * and middle text-selection handle drawables with ones filtered in the primary color. If a field
 * is missing on the running platform or any other step throws, the stack trace is printed and the
 * default handles stay.
 */
package com.zentarel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridebex.arayan.cia.engelle.R;

import java.lang.reflect.Field;

public class ViewUtils
{
	public static void setEnabledWithAlpha(View view, boolean enabled)
	{
		if (enabled)
		{
			view.setAlpha(1.0f);
			view.setEnabled(true);
		}
		else
		{
			view.setAlpha(0.5f);
			view.setEnabled(false);
		}
	}

	public static void tintSelectHandles(Context context, EditText editText)
	{
		try
		{
			// mEditor is declared on TextView, so the lookup uses TextView.class rather than the
			// EditText's own class.
			Field editor = TextView.class.getDeclaredField("mEditor");
			editor.setAccessible(true);
			Object controller = editor.get(editText);
			Field selectionLeftHandle = controller.getClass().getDeclaredField("mSelectHandleLeft");
			Field selectionRightHandle = controller.getClass().getDeclaredField("mSelectHandleRight");
			Field selectionMiddleHandle = controller.getClass().getDeclaredField("mSelectHandleCenter");

			selectionLeftHandle.setAccessible(true);
			selectionRightHandle.setAccessible(true);
			selectionMiddleHandle.setAccessible(true);

			Resources resources = context.getResources();
			Drawable leftHandle = resources.getDrawable(R.drawable.text_select_handle_left_material);
			Drawable rightHandle = resources.getDrawable(R.drawable.text_select_handle_right_material);
			Drawable middleHandle = resources.getDrawable(R.drawable.text_select_handle_middle_material);

			// SRC_ATOP keeps each handle's shape and alpha and paints the primary color over its
			// visible pixels.
			leftHandle.setColorFilter(resources.getColor(com.calldorado.android.R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			rightHandle.setColorFilter(resources.getColor(com.calldorado.android.R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
			middleHandle.setColorFilter(resources.getColor(com.calldorado.android.R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);

			selectionLeftHandle.set(controller, leftHandle);
			selectionRightHandle.set(controller, rightHandle);
			selectionMiddleHandle.set(controller, middleHandle);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
