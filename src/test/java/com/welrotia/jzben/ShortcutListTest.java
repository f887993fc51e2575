package com.welrotia.jzben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher's shortcut picker lists the shortcuts and installs the chosen one. */
public class ShortcutListTest extends AppTest {

	@Test
	public void pickingAddIncomeInstallsBillEditorShortcutWithKind() {
		// The launcher finds the picker through CREATE_SHORTCUT.
		List<?> pickers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_CREATE_SHORTCUT), 0);
		assertEquals(1, pickers.size());

		ShortcutList list = start(ShortcutList.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_shortcut_list);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(2);

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("增加收入", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("income", target.getStringExtra("kind"));
		// The launcher stores the component in its short form and expands it when it starts it.
		ComponentName stored = ComponentName.unflattenFromString(target.getComponent().flattenToShortString());
		assertEquals(BillEditor.class.getName(), stored.getClassName());
		assertTrue(list.isFinishing());
	}
}
