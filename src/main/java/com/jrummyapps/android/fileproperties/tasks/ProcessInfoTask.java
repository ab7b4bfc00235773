/*
 * Collects details about running app processes whose n() equals the given name and posts them as
 * rows of labelled values. run scans ProcessList.getAppProcesses() and posts one ProcessInfoEvent
 * per match, so several matching processes give several events and no match gives none. buildMetas
 * fills the rows in independent sections, each in its own try block. A failure in one section
 * drops only that section's remaining rows and keeps every row added before it.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.SystemClock;
import android.text.format.Formatter;

import lib.device.system.processes.ProcessList;
import app.core2.AppContext;
import app.res.StringResources;
import app.util.DateFormats;

import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;
import com.jaredrummler.android.processes.models.Statm;
import com.jaredrummler.android.processes.models.Status;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.IdResolver;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ProcessInfoTask implements Runnable {

  private final String processName;

  public static class ProcessInfoEvent {
    public final ArrayList<FileMeta> metas;
    public final String processName;

    public ProcessInfoEvent(ArrayList<FileMeta> metas, String processName) {
      this.metas = metas;
      this.processName = processName;
    }
  }

  public ProcessInfoTask(String processName) {
    this.processName = processName;
  }

  @Override
  public void run() {
    for (AndroidAppProcess process : ProcessList.getAppProcesses()) {
      if (process.n().equals(processName)) {
        ArrayList<FileMeta> metas = buildMetas(process);
        EventBus.getDefault().post(new ProcessInfoEvent(metas, process.a));
      }
    }
  }

  private ArrayList<FileMeta> buildMetas(AndroidAppProcess process) {
    final ArrayList<FileMeta> metas = new ArrayList<>();
    metas.add(new FileMeta(StringResources.process_name, process.a));
    metas.add(new FileMeta(StringResources.process_state, process.d ? "fg" : "bg"));
    metas.add(new FileMeta(StringResources.process_id, Integer.toString(process.b)));

    try {
      Stat stat = process.j();
      metas.add(new FileMeta(StringResources.parent_process_id, Integer.toString(stat.k())));
      // Boot time in wall-clock milliseconds: the current time minus the time elapsed since boot.
      long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
      // The sum is formatted as an epoch time, so stat.n() * 10 is treated as milliseconds after
      // boot; for example, 500 gives 5000 ms.
      long starttime = bootTime + (stat.n() * 10);
      SimpleDateFormat dateFormat = DateFormats.getDateFormat();
      metas.add(new FileMeta(StringResources.start_time, dateFormat.format(starttime)));
      // Integer division truncates: 250 plus 130 gives 380 / 100 = 3.
      metas.add(new FileMeta(StringResources.cpu_time, Long.toString((stat.o() + stat.p()) / 100)));
      metas.add(new FileMeta(StringResources.priority, Integer.toString(stat.g())));

      // 0 and 1 to 99 each map to a label; any other value adds no scheduling row.
      int rtp = stat.l();
      if (rtp == 0) {
        metas.add(new FileMeta(StringResources.scheduling_policy, "non-real-time"));
      } else if (rtp >= 1 && rtp <= 99) {
        metas.add(new FileMeta(StringResources.scheduling_policy, "real-time"));
      }

      long sys = stat.o();
      long user = stat.p();
      long total = sys + user;
      // The total > 0 guard avoids dividing by zero. Each share is truncated, so sys 1 and user 2
      // give 33% and 66%, which add up to less than 100.
      if (total > 0) {
        long userPercent = (user * 100) / total;
        long sysPercent = (sys * 100) / total;
        metas.add(new FileMeta(StringResources.user_cpu_usage,
            String.format(Locale.ENGLISH, "%d%%", userPercent)));
        metas.add(new FileMeta(StringResources.system_cpu_usage,
            String.format(Locale.ENGLISH, "%d%%", sysPercent)));
      }
    } catch (Exception ignored) {
    }

    try {
      Status status = process.l();
      int uid = status.g();
      int gid = status.d();
      String uidName = IdResolver.getName(uid);
      String gidName = IdResolver.getName(gid);
      metas.add(new FileMeta(StringResources.user_id, String.format(Locale.ENGLISH, "%d/%s", uid, uidName)));
      metas.add(new FileMeta(StringResources.group_id, String.format(Locale.ENGLISH, "%d/%s", gid, gidName)));
    } catch (Exception ignored) {
    }

    try {
      Statm statm = process.k();
      // formatFileSize renders each value as a human-readable size string using the app context.
      metas.add(new FileMeta(StringResources.virtual_memory, Formatter
          .formatFileSize(AppContext.getApplication(), statm.g())));
      metas.add(new FileMeta(StringResources.resident_memory, Formatter
          .formatFileSize(AppContext.getApplication(), statm.d())));
    } catch (Exception ignored) {
    }

    try {
      metas.add(new FileMeta(StringResources.oom_score, Integer.toString(process.d())));
    } catch (Exception ignored) {
    }

    try {
      metas.add(new FileMeta(StringResources.oom_adjustment, Integer.toString(process.f())));
    } catch (Exception ignored) {
    }

    return metas;
  }
}
