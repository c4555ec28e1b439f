/*
 * Key/value backup agent that copies a fixed set of app files to and from the backup service, one
 * entity per file. onCreate clears the shared list, registers the uuid file and then lets the
 * subclass add its own files through EntryBackupFiles, so the list is filled before onBackup or
 * onRestore run. Backup reads each file that exists in one piece and writes it under its key.
 * Restore matches each incoming key to a registered path and rewrites that file, skipping unknown
 * keys. Full backup is only logged.
 */
package com.zaldarix.sprt;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class SprtBackup extends BackupAgent {
	/**
	 * Flat list of alternating pairs: an even index holds a key and the next index holds its file
	 * path. It is static, so every agent instance shares it.
	 */
	private static ArrayList<String> backup_files = new ArrayList<String>();

	/**
	 * Override callback method
	 */
	protected abstract void EntryBackupFiles();

	/**
	 * Set Backup/Restore file
	 * 
	 * @param key
	 *            handle when backup/restore
	 * @param filename
	 *            filename to backup/restore
	 */
	protected void entryBackup(String key, String filename) {
		// The key goes in before the filename so that each pair keeps the even/odd positions
		// onBackup and onRestore rely on.
		backup_files.add(key);
		backup_files.add(filename);
	}

	@Override
	public void onCreate() {
		// Clearing first stops the static list from gaining duplicate pairs each time an agent is
		// created.
		backup_files.clear();
		entryBackup("uuid", getFilesDir().getPath() + "/uuid.bak");

		/* callback */
		EntryBackupFiles();
	}

	/**
	 * Backup callback
	 */
	@Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) {

		Log.d("sprt", "SprtBackup: Backup: " + oldState.toString() + " -> "
				+ newState.toString() + ": " + data.toString());

		/* backup all files */
		for (int i = 0, size = backup_files.size(); i < size; i += 2) {
			String key = backup_files.get(i);
			String filename = backup_files.get(i + 1);
			BackupFile(new File(filename), key, data);
		}
	}

	/**
	 * Backup
	 */
	private void BackupFile(File file, String key, BackupDataOutput out) {
		// A file that does not exist produces no entity, so restore simply never sees its key.
		if (file.exists()) {
			// Cast to int because the buffer and the entity header both take an int size.
			int size = (int) file.length();
			try {
				/* read */
				FileInputStream fin = new FileInputStream(file);
				byte buff[] = new byte[size];
				fin.read(buff);
				fin.close();

				/* write */
				out.writeEntityHeader(key, size);
				out.writeEntityData(buff, size);

				Log.d("sprt", "SprtBackup: BackupFile: " + file.getName()
						+ " / " + key + ":" + size + " bytes");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Restore callback
	 */
	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) {

		Log.d("sprt", "SprtBackup: Restore: " + appVersionCode + ":"
				+ newState.toString());

		try {
			while (data.readNextHeader()) {
				String key = data.getKey();
				// With duplicate keys, indexOf finds the first registration, so only that path is
				// restored.
				if (backup_files.contains(key)) {
					int i = backup_files.indexOf(key);
					String filename = backup_files.get(i + 1);
					// get(i) is the key itself, passed on only for logging.
					RestoreFile(new File(filename), backup_files.get(i), data);
				} else {
					// Entity data that is not read has to be skipped before the next
					// readNextHeader can move on.
					data.skipEntityData();
					Log.d("sprt", "SprtBackup: RestoreFile: skipped: " + key);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restore
	 */
	private void RestoreFile(File file, String key, BackupDataInput in) {
		try {
			int size = in.getDataSize();
			byte buff[] = new byte[size];
			in.readEntityData(buff, 0, size);
			// Deleting and recreating leaves the file holding only the restored bytes.
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream fout = new FileOutputStream(file);
			try {
				fout.write(buff);
			} finally {
				fout.close();
			}

			Log.d("sprt", "SprtBackup: RestoreFile: " + file.getName() + " / "
					+ key + ":" + size + " bytes");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full Backup callback
	 */
	@Override
	public void onFullBackup(FullBackupDataOutput data) {
		/* IGNORE */
		Log.d("sprt", "SprtBackup: FullBackup ignored");
	}
}
