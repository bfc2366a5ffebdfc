/*
 * On an uncaught exception, turns the throwable into a CrashReport with app id, device id, device
 * model and Android version. It then shows a toast from a separate thread, posts the report
 * through the Tellavio API asynchronously, waits four seconds and kills the process. If anything
 * along that path throws, the original exception goes to the handler that was the default when
 * this one was constructed.
 */
package de.lorvenix.gba.exception;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;

import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private Thread.UncaughtExceptionHandler defaultUEH;
    private GbaApplication app;
    private Activity context;

    public CustomUncaughtExceptionHandler(Activity context, GbaApplication app)
    {
        this.app = app;
        // Captured at construction, so create this handler before installing it as the default;
        // otherwise this field would point at itself and the fallback would recurse.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.context = context;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable)
    {
        try
        {
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            throwable.printStackTrace(printWriter);
            String stacktrace = result.toString();
            // The trace text is read before closing; StringWriter keeps its content after close
            // anyway.
            printWriter.close();

            final CrashReport report = new CrashReport();
            report.setAppId(this.app.getAppId());
            report.setDeviceId(this.app.getDeviceUUID());
            // Produces text of the form "Model:<MODEL> | Android Version:<SDK_INT> (<RELEASE>)".
            report.setSystem("Model:" + Build.MODEL + " | Android Version:" + Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
            report.setStackTrace(stacktrace);

            // create new looper in thread and show a message

            Thread toastThread = new Thread()
            {
                @Override
                public void run()
                {
                    // The crashing thread cannot be relied on to run a message loop, so a fresh
                    // thread gets its own Looper to show the toast; Looper.loop then blocks that
                    // thread until the process is killed.
                    Looper.prepare();
                    CustomUncaughtExceptionHandler.this.app.showToast(
                            CustomUncaughtExceptionHandler.this.context,
                            CustomUncaughtExceptionHandler.this.context.getString(R.string.crash_report_toast)
                            , Gravity.CENTER);
                    Looper.loop();
                }
            };
            toastThread.start();

            // enqueue returns at once and runs the call on Retrofit's threads, so the callbacks
            // may never fire before killProcess.
            Tellavio.getTellavioAPI().postCrashReport(report).enqueue(new Callback<String>()
            {
                @Override
                public void onResponse(Call<String> call, Response<String> response) 
                {
                    Log.e(CustomUncaughtExceptionHandler.class.getSimpleName(), "sent crash report");
                }

                // Failures are ignored; the process is killed either way.
                @Override
                public void onFailure(Call<String> call, Throwable t) 
                {
                }
            });
            // Also keeps the toast visible; without the sleep the kill would happen before the
            // request or the toast could run.
            Thread.sleep(4000); // give the report time to get transferred
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        catch (Throwable e)
        {
            // Forwards the original throwable, not the one caught here.
            this.defaultUEH.uncaughtException(thread, throwable);
        }
    }
}
