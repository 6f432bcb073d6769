/*
 * Finds agent implementations at runtime by listing every class name in the running APK's dex file
 * and keeping those whose name contains packageName. It loads each candidate and checks it against
 * the requested agent type. getAgent returns the first match and getAgents returns all matches,
 * and both build instances through createAgent, which also calls onCreate.
 * UnityPlayer.currentActivity must be set first, because the APK path comes from it.
 */
package com.dallania.sdkbridge.util;

import android.util.Log;

import com.dallania.sdkbridge.AndroidAgent;
import com.unity3d.player.UnityPlayer;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class AgentFinder
{
    /**
     * Matched with contains rather than startsWith, so any class whose full name includes this
     * text anywhere, nested classes too, becomes a candidate.
     */
    public static String packageName = "com.renvitix.sdk.agent";

    public static <T extends AndroidAgent> T getAgent(Class<T> aClass)
    {
        // The dex is scanned again on every call, and nothing is cached between calls.
        List<String> agentClassNames = getAllClassNames(packageName);
        for (String agentClassName : agentClassNames)
        {
            try
            {
                // Candidates that fail to load are logged and skipped rather than ending the
                // search.
                Class<?> agentClass = Class.forName(agentClassName);
                // A class that can't be instantiated, such as an abstract one, throws
                // InstantiationException, which is caught so the loop moves on.
                if (aClass.isAssignableFrom(agentClass))
                {
                    try
                    {
                        // Returns the first match in dex enumeration order, so when several
                        // classes match, that order decides which one is used.
                        return createAgent(agentClass);
                    }
                    catch (InstantiationException | IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (ClassNotFoundException | NoClassDefFoundError e)
            {
                e.printStackTrace();
            }
        }
        // Reached when no class in the package matches or every match failed to instantiate.
        return null;
    }

    public static <T extends AndroidAgent> ArrayList<T> getAgents(Class<T> aClass)
    {
        ArrayList<T> agents = new ArrayList<T>();
        List<String> agentClassNames = getAllClassNames(packageName);
        for (String agentClassName : agentClassNames)
        {
            try
            {
                Class<?> agentClass = Class.forName(agentClassName);
                if (aClass.isAssignableFrom(agentClass))
                {
                    try
                    {
                        agents.add(createAgent(agentClass));
                    }
                    catch (InstantiationException | IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (ClassNotFoundException | NoClassDefFoundError e)
            {
                e.printStackTrace();
            }
        }
        return agents;
    }

    /**
     * Needs an accessible no-argument constructor, and onCreate runs before the agent is returned,
     * so callers get an agent that is already set up.
     */
    private static <T extends AndroidAgent> T createAgent(Class agentClass) throws InstantiationException, IllegalAccessException
    {
        Log.i("Unity", "createAgent: " + agentClass.getName());
        T agent = (T)agentClass.newInstance();
        agent.onCreate();
        return agent;
    }

    public static List<String> getAllClassNames(String packageName)
    {
        List<String> classNameList = new ArrayList<String>();
        try
        {
            DexFile df = new DexFile(UnityPlayer.currentActivity.getPackageCodePath());//通过DexFile查找当前的APK中可执行文件
            Enumeration<String> enumeration = df.entries();//获取df中的元素  这里包含了所有可执行的类名 该类名包含了包名+类名的方式
            while (enumeration.hasMoreElements())
            {
                String className = enumeration.nextElement();
                if (className.contains(packageName))
                {
                    classNameList.add(className);
                }
            }
            df.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns an empty list if the dex file can't be opened.
        return classNameList;
    }

    private static List<String> getAllClassNamesByPath(String classPath)
    {
        List<String> classNameList = new ArrayList<String>();
        File[] files = new File(classPath).listFiles();
        Log.i("Unity", "getAllClassNamesByPath: " + classPath + " " + files);
        if(files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    classNameList.addAll(getAllClassNamesByPath(file.getPath()));
                }
                else
                {
                    String filePath = file.getPath();
                    String className = filePath.substring(filePath.indexOf("\\classes") + 9, filePath.lastIndexOf(".")).replace("\\", ".");
                    classNameList.add(className);
                }
            }
        }
        return classNameList;
    }
}
