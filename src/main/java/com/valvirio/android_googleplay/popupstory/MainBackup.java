/*
 * Registers two more app files under short keys, on top of the uuid entry the base agent adds
 * itself.
 */
package com.valvirio.android_googleplay.popupstory;

import com.zaldarix.sprt.SprtBackup;

public class MainBackup extends SprtBackup {
	@Override
	protected void EntryBackupFiles() {
		// Both paths sit in the app's private files directory.
		final String directory = getFilesDir().getPath();
		
		/* enum files */
		entryBackup("conf", directory + "/config.bak");
		entryBackup("magi", directory + "/magical.bak");
	}
}
