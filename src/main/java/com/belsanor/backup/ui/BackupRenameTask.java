package com.belsanor.backup.ui;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.belsanor.backup.R;
import com.belsanor.backup.boxnet.StorageBackend;
import com.belsanor.backup.contacts.BackupInfo;
import com.belsanor.backup.util.DialogConfig;
import com.belsanor.backup.util.ProgressTask;
import com.belsanor.backup.util.UiUtils;

final class BackupRenameTask extends ProgressTask {
   final StorageBackend backupSession;

   /**
    * Only the first vararg element is used, as a BackupInfo.
    */
   protected final Object runInBackground(Object o, Object... params) {
      return this.renameBackup((BackupInfo[])params);
   }

   /**
    * A null result means the background work failed. In that case the name view is left as it was.
    */
   protected final void onResult(Context context, Object backupInfo) {
      BackupTaskExecuteActivity self = (BackupTaskExecuteActivity)context;
      BackupInfo info = (BackupInfo)backupInfo;
      super.onResult(self, info);
      if(info != null) {
         String name = UiUtils.orUntitled(self, info.getName());
         ((TextView)self.findViewById(R.id.backup_info_name)).setText(name);
      }

   }

   public BackupRenameTask(BackupTaskExecuteActivity activity, DialogConfig dialogInfo, StorageBackend backupSession) {
      super(activity, dialogInfo);
      this.backupSession = backupSession;
   }

   /**
    * Needs at least one element. An empty array throws before the try block is reached.
    */
   private BackupInfo renameBackup(BackupInfo... backupInfos) {
      BackupInfo backupInfo = backupInfos[0];
      BackupInfo backupInfoResult;
      // Read before load, because loading may replace the name. It is put back before the info is
      // written.
      String name = backupInfo.getName();

      // Any exception is logged and the result becomes null. The disconnect call is reached only
      // on success.
      try {
         this.backupSession.connect();
         this.backupSession.ensureLogin();
         this.backupSession.changeDirectory(backupInfo.getDir());
         backupInfo.load(this.backupSession);
         backupInfo.setName(name);
         backupInfo.writeBackupInfo(this.backupSession);
         this.backupSession.disconnect();
         backupInfoResult = backupInfo;
      } catch (Exception e) {
         Log.e("com.belsanor.backup", e.getMessage(), e);
         backupInfoResult = null;
      }

      return backupInfoResult;
   }
}
