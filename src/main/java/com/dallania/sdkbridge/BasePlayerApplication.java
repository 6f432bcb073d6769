/*
 * Discovers module applications at startup and forwards every application lifecycle event to them.
 * attachBaseContext stores the static application, installs MultiDex, then scans the APK's dex
 * entries for class names containing AgentFinder.packageName, keeps those carrying
 * CustomApplication and instantiates each through its no-argument constructor into
 * mApplicationList. Every later override calls the superclass and then each non-null listener in
 * list order, and onCreate loads SdkConfig before the listeners' onProxyCreate runs.
 */
package com.dallania.sdkbridge;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.dallania.sdkbridge.config.SdkConfig;
import com.dallania.sdkbridge.util.AgentFinder;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BasePlayerApplication extends Application implements IApplicationListener {
    /**
     * Set in attachBaseContext before the scan, because getAllClassNames reads it to find the
     * package code path; calling that method earlier would throw NullPointerException.
     */
    public static Application application;
    /**
     * Built once in attachBaseContext and may hold nulls for classes that failed to instantiate,
     * which is why every loop checks for null.
     */
    private List<IApplicationListener> mApplicationList;

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        application = this;
        // MultiDex is installed before scanning so Class.forName can load classes from every dex
        // file.
        MultiDex.install(this);
        //在attachBaseContext中加载对应渠道的应用程序
        mApplicationList = initModuleApplication(this);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                // Listeners receive the original base context, not this Application.
                application.onProxyAttachBaseContext(base);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //读取配置信息，在Application一建立就要读
        SdkConfig.getInstance().load(this);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyCreate(this);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyTerminate();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyLowMemory();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IApplicationListener application : mApplicationList) {
            if (application != null) {
                application.onProxyTrimMemory(level);
            }
        }
    }

    /**
     * 初始化模块Application
     */
    public List<IApplicationListener> initModuleApplication(Application application) {
        List<IApplicationListener> moduleApplications = new ArrayList<>();
        List<String> applications = getApplicationNames();
        for (String applicationName : applications) {
            if (!TextUtils.isEmpty(applicationName)) {
                // Empty names are skipped, but a name whose instantiation fails still adds a null
                // entry.
                moduleApplications.add(newApplicationInstance(applicationName));
            }
        }
        return moduleApplications;
    }

    /**
     * 创建指定Application的全类名实例
     */
    private IApplicationListener newApplicationInstance(String proxyAppFullName) {
        IApplicationListener listener = null;
        // A null or blank name returns null without trying to load anything.
        if (proxyAppFullName == null || proxyAppFullName.trim().length() == 0) return null;
        try {
            Class<?> clazz = Class.forName(proxyAppFullName);
            // Needs an accessible no-argument constructor; the three caught failures are printed
            // and leave listener null, while a class that does not implement IApplicationListener
            // throws ClassCastException, which is not caught here.
            listener = (IApplicationListener) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return listener;
    }

    /**
     * 获取CustomApplication注解的子模块
     */
    public List<String> getApplicationNames() {
        List<String> applications = new ArrayList<>();
        //可通过自定义注解的方式获取
        List<String> allClassNames = getAllClassNames(AgentFinder.packageName);
        for (String className : allClassNames) {
            try {
                // Class.forName(String) also initializes each scanned class, so static
                // initializers of every matching class run during startup.
                Class<?> mClass = Class.forName(className);
                if (mClass.getAnnotation(CustomApplication.class) != null) {
                    applications.add(mClass.getName());
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
       return applications;
    }

    public static List<String> getAllClassNames(String packageName) {
        List<String> classNameList = new ArrayList<>();
        try {
            // Reads the entries of the installed APK; on IOException the names gathered so far are
            // returned, possibly none.
            DexFile df = new DexFile(application.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> iterator = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名
            while (iterator.hasMoreElements()) {
                String className = iterator.nextElement();
                // Substring match, not a prefix test: any class whose full name contains
                // packageName anywhere is included.
                if (className.contains(packageName)) {//判断是否是指定包名下的类
                    classNameList.add(className);
                }
            }
            df.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return classNameList;
    }

    /**
     * Empty implementations that satisfy IApplicationListener; this class forwards events to the
     * listeners it loaded instead of handling them itself.
     */
    @Override
    public void onProxyAttachBaseContext(Context paramContext) {
    }

    @Override
    public void onProxyConfigurationChanged(Configuration paramConfiguration) {
    }

    @Override
    public void onProxyCreate(Context paramContext) {
    }

    @Override
    public void onProxyLowMemory() {
    }

    @Override
    public void onProxyTerminate() {
    }

    @Override
    public void onProxyTrimMemory(int paramInt) {
    }
}
