/*
 * Keeps the detector's settings in static fields that start with built-in defaults, and saves them
 * to a plain text file of "key = value#note" lines. Init stores the directory prefix, loads the
 * file if it exists, and then always rewrites it. After startup the file therefore lists every key
 * with its current value, including defaults for keys that were missing. Read copies recognised
 * lines into the matching fields, and Write writes all fields in a fixed order. Both build the
 * file location from the path stored by Init, so Init must run before either is used.
 */
package com.garvirio.motiondetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Config{
    /**
     * Defaults used when the file is absent or lacks a key. Read overwrites only the fields whose
     * keys it finds, and Write records each unit in the trailing note, such as seconds for
     * RecordDuration and milliseconds for DetectionPeriod.
     */
    public static int RecordDuration = 10;
    public static int DetectionPeriod = 500;
    public static int DetectionStartCount = 0;
    public static int DetectionCount = 2;
    /**
     * The written note gives a 0 to 1 range, but Float.valueOf accepts any float text, so nothing
     * here enforces that range.
     */
    public static float DetectionSensitivity = 0.5f;
    public static int ObjectDetectionPeriod = 300;
    /**
     * Each object has a minimum probability here and a matching PerPeriod count below. Each is a
     * separate key in the file, so one can change without the other.
     */
    public static float PersonProbability = 0.5f;
    public static float BicycleProbability = 0.9f;
    public static float CarProbability = 0.6f;
    public static float BusProbability = 0.8f;
    public static float BirdProbability = 0.8f;
    public static float CatProbability = 0.8f;
    public static float DogProbability = 0.6f;
    /**
     * Appended directly to path, so path needs its own trailing separator. For example, "cfgdir/"
     * gives the file "cfgdir/detector.cfg".
     */
    public static final String CONFIGFILENAME = "detector.cfg";
    /**
     * Booleans are stored as 1 or 0, not true or false. Read treats any nonzero integer as true,
     * so a value of 2 also enables the setting.
     */
    public static boolean IsDetection = false;
    public static boolean IsObjectDetection = false;
    public static boolean UseFrontCamera = false;
    public static boolean DeleteVideoAfterUpload = true;
    public static int PersonPerPeriod = 2;
    public static int BicyclePerPeriod = 4;
    public static int CarPerPeriod = 2;
    public static int BusPerPeriod = 3;
    public static int BirdPerPeriod = 3;
    public static int CatPerPeriod = 3;
    public static int DogPerPeriod = 2;
    public static boolean IsUpload = false;
    /**
     * The notes Write emits give FrameTimeout in milliseconds, EventChecksDuration in hours and
     * AutoRestartTime in minutes.
     */
    public static int FrameTimeout = 3000;
    public static int EventChecksDuration = 12;
    public static int AutoRestartTime = 25;
    /**
     * Directory prefix shared by Read and Write. Until Init sets it, string concatenation turns
     * null into the text "null", so the file becomes "nulldetector.cfg" relative to the working
     * directory.
     */
    private static String path;

    public static void Init(String path)
    {
        Config.path = path;
        // For a missing file, Read is skipped and the defaults stay in place; the Write that
        // follows then creates the file from them.
        if(new File(path + CONFIGFILENAME).exists())
            Read();
        // Runs even after a successful Read. It restores the notes, adds keys that were absent
        // with their current values, and drops unknown keys, since Write emits only its fixed
        // list.
        Write();
    }

    public static void Read()
    {
        // try-with-resources closes the reader even if parsing throws. An IOException while
        // opening or reading is printed, and fields already assigned from earlier lines keep their
        // new values.
        try (BufferedReader br = new BufferedReader(new FileReader(path + CONFIGFILENAME))) {
            String line;
            while ((line = br.readLine()) != null)
            {
                // strip the trailing "#..." comment
                int k = line.indexOf("#");
                // Cutting at the first # before splitting keeps the note out of the value, so
                // "RecordDuration = 10#seconds" yields "10".
                if(k != -1) line = line.substring(0, k);
                // split drops trailing empty strings, so a line with no = or nothing after it
                // gives fewer than two parts and is skipped. "a=b=c" keeps only b as the value.
                String[] kv = line.split("=");
                if(kv.length < 2) continue;
                String key = kv[0].trim();
                String value = kv[1].trim();
                // Keys must match exactly, including case, after trimming; unrecognised keys have
                // no effect. Integer.valueOf and Float.valueOf throw NumberFormatException on text
                // such as "true" or "". That exception is not an IOException, so it leaves Read
                // and Init and stops the loop before later lines are read.
                switch(key){
                    case "IsObjectDetection":
                        // Boolean keys are parsed as integers, so "0" gives false and "1" gives
                        // true, matching what Write emits. Text such as "1.0" throws instead.
                        IsObjectDetection = Integer.valueOf(value) != 0;
                        break;
                    case "IsDetection":
                        IsDetection = Integer.valueOf(value) != 0;
                        break;
                    case "IsUpload":
                        IsUpload = Integer.valueOf(value) != 0;
                        break;
                    case "RecordDuration":
                        RecordDuration = Integer.valueOf(value);
                        break;
                    case "DetectionStartCount":
                        DetectionStartCount = Integer.valueOf(value);
                        break;
                    case "DetectionPeriod":
                        DetectionPeriod = Integer.valueOf(value);
                        break;
                    case "DetectionCount":
                        DetectionCount = Integer.valueOf(value);
                        break;
                    case "FrameTimeout":
                        FrameTimeout = Integer.valueOf(value);
                        break;
                    case "DetectionSensitivity":
                        // Float.valueOf reads back the text that String.valueOf writes, such as
                        // "0.5", so values round-trip.
                        DetectionSensitivity = Float.valueOf(value);
                        break;
                    case "ObjectDetectionPeriod":
                        ObjectDetectionPeriod = Integer.valueOf(value);
                        break;
                    case "PersonProbability":
                        PersonProbability = Float.valueOf(value);
                        break;
                    case "BicycleProbability":
                        BicycleProbability = Float.valueOf(value);
                        break;
                    case "CarProbability":
                        CarProbability = Float.valueOf(value);
                        break;
                    case "BusProbability":
                        BusProbability = Float.valueOf(value);
                        break;
                    case "BirdProbability":
                        BirdProbability = Float.valueOf(value);
                        break;
                    case "CatProbability":
                        CatProbability = Float.valueOf(value);
                        break;
                    case "DogProbability":
                        DogProbability = Float.valueOf(value);
                        break;
                    case "PersonPerPeriod":
                        PersonPerPeriod = Integer.valueOf(value);
                        break;
                    case "BicyclePerPeriod":
                        BicyclePerPeriod = Integer.valueOf(value);
                        break;
                    case "CarPerPeriod":
                        CarPerPeriod = Integer.valueOf(value);
                        break;
                    case "BusPerPeriod":
                        BusPerPeriod = Integer.valueOf(value);
                        break;
                    case "BirdPerPeriod":
                        BirdPerPeriod = Integer.valueOf(value);
                        break;
                    case "CatPerPeriod":
                        CatPerPeriod = Integer.valueOf(value);
                        break;
                    case "DogPerPeriod":
                        DogPerPeriod = Integer.valueOf(value);
                    break;
                    case "UseFrontCamera":
                        UseFrontCamera = Integer.valueOf(value) != 0;
                        break;
                    case "DeleteVideoAfterUpload":
                        DeleteVideoAfterUpload = Integer.valueOf(value) != 0;
                        break;
                    case "EventChecksDuration":
                        EventChecksDuration = Integer.valueOf(value);
                        break;
                    case "AutoRestartTime":
                        AutoRestartTime = Integer.valueOf(value);
                        break;
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here, so failed file access is reported on standard
            // output, Init carries on to Write, and the defaults remain for unread keys.
            System.out.println("An error occurred.");
            e.printStackTrace();
        }
    }

    public static void Write()
    {
        // false selects overwrite mode, so each Write replaces the whole file instead of appending
        // a second copy of every key.
        try (FileWriter myWriter = new FileWriter(path + CONFIGFILENAME, false)) {
            // Each line has the form "Key = value#note". Read strips from # onward and trims
            // around the =, so every value written here reads back unchanged. The notes document
            // units and ranges for someone editing the file by hand.
            myWriter.write("IsDetection = " + (IsDetection ? "1" : "0") + "#включение детекции движения\n");
            myWriter.write("IsObjectDetection = " + (IsObjectDetection ? "1" : "0") + "#включение детекции объектов\n");
            myWriter.write("IsUpload = " + (IsUpload ? "1" : "0") + "#включение загрузки на сервер\n");
            myWriter.write("RecordDuration = " + String.valueOf(RecordDuration) + "#секунды, продолжительность записи\n");
            myWriter.write("DetectionStartCount = " + String.valueOf(DetectionStartCount) + "#число пропуска кадров перед началом детекции движения\n");
            myWriter.write("DetectionPeriod = " + String.valueOf(DetectionPeriod) + "#миллисекунды, период между детекциями движения = 1000 миллисекунд / число кадров детекции движения в секунду\n");
            myWriter.write("DetectionCount = " + String.valueOf(DetectionCount) + "#необходимое число срабатываний подряд детектора движения\n");
            myWriter.write("FrameTimeout = " + String.valueOf(FrameTimeout) + "#миллисекунды, таймаут сброса состояния детекции, это значит детекция движения прекратилась, идёт видеозапись\n");
            myWriter.write("DetectionSensitivity = " + String.valueOf(DetectionSensitivity) + "#0 - 1, чувствительность детектора движения\n");
            myWriter.write("ObjectDetectionPeriod = " + String.valueOf(ObjectDetectionPeriod) + "#миллисекунды, период между детекциями объектов = 1000 миллисекунд / число кадров детекции объектов в секунду\n");
            myWriter.write("PersonProbability = " + String.valueOf(PersonProbability) + "#0 -1, минимальная вероятность для oбъекта person\n");
            myWriter.write("BicycleProbability = " + String.valueOf(BicycleProbability) + "#0 -1, минимальная вероятность для oбъекта bicycle\n");
            myWriter.write("CarProbability = " + String.valueOf(CarProbability) + "#0 - 1, минимальная вероятность для oбъекта car\n");
            myWriter.write("BusProbability = " + String.valueOf(BusProbability) + "#0 - 1, минимальная вероятность для oбъекта bus\n");
            myWriter.write("BirdProbability = " + String.valueOf(BirdProbability) + "#0 - 1, минимальная вероятность для oбъекта bird\n");
            myWriter.write("CatProbability = " + String.valueOf(CatProbability) + "#0 - 1, минимальная вероятность для oбъекта cat\n");
            myWriter.write("DogProbability = " + String.valueOf(DogProbability) + "#0 - 1, минимальная вероятность для oбъекта dog\n");
            myWriter.write("PersonPerPeriod = " + String.valueOf(PersonPerPeriod) + "#необходимое число детекций объекта person\n");
            myWriter.write("BicyclePerPeriod = " + String.valueOf(BicyclePerPeriod) + "#необходимое число детекций объекта bicycle\n");
            myWriter.write("CarPerPeriod = " + String.valueOf(CarPerPeriod) + "#необходимое число детекций объекта car\n");
            myWriter.write("BusPerPeriod = " + String.valueOf(BusPerPeriod) + "#необходимое число детекций объекта bus\n");
            myWriter.write("BirdPerPeriod = " + String.valueOf(BirdPerPeriod) + "#необходимое число детекций объекта bird\n");
            myWriter.write("CatPerPeriod = " + String.valueOf(CatPerPeriod) + "#необходимое число детекций объекта cat\n");
            myWriter.write("DogPerPeriod = " + String.valueOf(DogPerPeriod) + "#необходимое число детекций объекта dog\n");
            myWriter.write("UseFrontCamera = " + (UseFrontCamera ? "1" : "0") + "#использовать фронтальную камеру\n");
            myWriter.write("DeleteVideoAfterUpload = " + (DeleteVideoAfterUpload ? "1" : "0") + "#удалять видеофайл после загрузки на сервер\n");
            myWriter.write("EventChecksDuration = " + String.valueOf(EventChecksDuration) + "#часы\n");
            // The writer is closed by try-with-resources after this last line. If an IOException
            // occurs part way through, the file is left partly written, and a later Read loads
            // only the lines that made it to disk.
            myWriter.write("AutoRestartTime = " + String.valueOf(AutoRestartTime) + "#минуты\n");
        } catch (IOException e) {
            System.out.println("An error occurred.");
            e.printStackTrace();
        }
    }
}
