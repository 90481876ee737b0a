/*
 * Wraps the Android SensorManager in static state so the app can read orientation, magnetic field,
 * accelerometer and gyroscope data through four Nexus listener callbacks. InitializeNexusSensor
 * must run first: it fetches the SensorManager every other method uses and enables each sensor
 * only if it was both requested and present on the device. Each Start method registers one shared
 * SensorEventListener for its sensor and stores the callback, and that listener dispatches each
 * event by sensor type to the matching callback. Stop methods clear the running flag and
 * unregister that one sensor, leaving the others registered.
 */
package com.rentevo.nexus2.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class NexusSensorManager {

	// Internal Definition
	private static final byte NEXUS_SENSOR_ORI		= 0;
	private static final byte NEXUS_SENSOR_MAG		= 1;
	private static final byte NEXUS_SENSOR_ACC		= 2;
	private static final byte NEXUS_SENSOR_GYR		= 3;
	
	/**
	 * Equals the number of Nexus types and the length of isRunning and isSupported; valid type
	 * bytes are 0 to 3, and any other value passed to IsNexusSensorListening or IsSupportedSensor
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static final byte NEXUS_SENSOR_SUPPORT 	= 4;
	
	// Internal Variable
	private static SensorManager sensorManager 		= null;
	
	private static Context      appContext			= null;
	private static Sensor 	   	oriSensor			= null;
	private static Sensor 	   	magSensor			= null;
	private static Sensor 	   	accSensor			= null;
	private static Sensor 	   	gyrSensor			= null;
	
	/**
	 * Enabled flags, true only when the sensor was requested and the device has it; the Start
	 * methods and the event dispatcher both check them.
	 */
	private static boolean    	isOriSensor			= false;
	private static boolean    	isMagSensor			= false;
	private static boolean    	isAccSensor			= false;
	private static boolean    	isGyrSensor			= false;
	/**
	 * isRunning holds registerListener's result per type and is reset to false by the Stop
	 * methods.
	 */
	private static boolean[]  	isRunning			= new boolean[4];
	private static boolean[]  	isSupported			= new boolean[4];
	
	private static NexusOrientationListener	oriListener	= null;
	private static NexusMagneticListener		magListener	= null;
	private static NexusAccelerometerListener	accListener	= null;
	private static NexusGyroscopeListener		gyrListener	= null;

	/**
	 * One rate, SENSOR_DELAY_GAME, is requested for all four sensors.
	 */
	private static final int sensorDelay				= SensorManager.SENSOR_DELAY_GAME; 
 	
 	/** Sets up the sensor manager and which of the requested sensors are usable */
 	public static void InitializeNexusSensor(Context c, 
 			boolean isOri, boolean isMag, boolean isAcc, boolean isGyr) { 		
 		
 		try 
 		{
 			appContext = c;
 			sensorManager = (SensorManager) appContext.getSystemService( Context.SENSOR_SERVICE);
 		} 
 		catch (ClassCastException e) 
 		{
 			e.printStackTrace();
 		}
 		
 		getCurrentSensorList();
 		
 		// Because && short-circuits, IsSupportedSensor only queries and records in isSupported the
 		// requested types, e.g. isOri=false leaves isSupported[0] unchanged.
 		isOriSensor = isOri && IsSupportedSensor(NEXUS_SENSOR_ORI);
 		isMagSensor = isMag && IsSupportedSensor(NEXUS_SENSOR_MAG);
 		isAccSensor = isAcc && IsSupportedSensor(NEXUS_SENSOR_ACC);
 		isGyrSensor = isGyr && IsSupportedSensor(NEXUS_SENSOR_GYR);
 	}
 	
 	/** true while the listener for the given sensor type is registered */
 	public static boolean IsNexusSensorListening(byte type)
 	{
 		return isRunning[type];
 	}
 	
 	/** Forwards sensor events to the registered Nexus listeners */
 	private static SensorEventListener mySensorListener = new SensorEventListener()
 	{
 		// Values kept between events; the magnetic and orientation cases share the three angle
 		// fields, each overwriting them before calling its own callback.
 		private float accelerometerX;
 		private float accelerometerY;
 		private float accelerometerZ;
 		
 		private float currentAzimuth;
 		private float currentPitch;
 		private float currentRoll;
 		
 		private long now;
 		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
 	    

		public void onSensorChanged(SensorEvent event) {
 			float[] vals = event.values;
 			// event.timestamp is passed on only to the accelerometer and gyroscope callbacks.
 			now = event.timestamp;
			
 			int sensorType = event.sensor.getType();
 			switch(sensorType)
 			{
 			case Sensor.TYPE_ACCELEROMETER:
 				// Each case is guarded by its enabled flag, and events only arrive for sensors
 				// that a Start method registered.
 				if (isAccSensor) {
 					accelerometerX = vals[0];
		 			accelerometerY = vals[1];
		 		    accelerometerZ = vals[2];
		 		    accListener.onAccelerationChanged(now, 
		 		    		accelerometerX, accelerometerY, accelerometerZ);
 				}
		 		break;
		 	case Sensor.TYPE_MAGNETIC_FIELD:
		 		if (isMagSensor) {
		 			currentAzimuth = vals[0];
		 			currentPitch = vals[1];
		 			currentRoll = vals[2];
		 			// Magnetic field values go out through the same three slots, in sensor order
		 			// vals[0] to vals[2].
		 			magListener.onMagneticChanged(
			 				currentAzimuth, currentPitch, currentRoll);
		 		}
		 		break;

		 	case Sensor.TYPE_ORIENTATION: 
		 		if (isOriSensor) {
		 			currentAzimuth = vals[0];
    		 		currentPitch = vals[1];
    		 		currentRoll = vals[2];
    		 		oriListener.onOrientationChanged(
    		 				currentAzimuth, currentPitch, currentRoll);
		 		}
		 		break;

		 	case Sensor.TYPE_GYROSCOPE:
		 		if (isGyrSensor) {
		 			gyrListener.onGyroscopeChanged(now, vals[0], vals[1], vals[2]);
		 		}
		 		break;
 			}
 		}
 	};
 	
 	/** Returns all hardware sensors of the device */
 	public static List<Sensor> getCurrentSensorList() 
 	{
 		// Reads sensorManager, so it may only be called after InitializeNexusSensor has set it.
 		List<Sensor> arrSensor = sensorManager.getSensorList(Sensor.TYPE_ALL);
 		String printList = "[NexusSensor][DEBUG] Current Hardware Sensor List!!\n\n" +
 					"Size : " + arrSensor.size() + "\n";
		for(Sensor s:arrSensor)
 		{
 			printList += "Name : " + s.getName() + ", " +
 							"Type : " + s.getType() + ", " +
 							"Vendor : " + s.getVendor() + ", " +
 							"Version : " + s.getVersion() + ", " +
 							"Power : " + s.getPower() + ", " +
 							"Resolution : " + s.getResolution() + ", " +
 							"Range : " + s.getMaximumRange() + "\n";
 		}

 		return arrSensor;
 	}

	/** Checks whether the device has a sensor of the given Nexus type */
 	public static boolean IsSupportedSensor(byte type)
 	{
 		// Maps a Nexus type byte to its Android sensor type, e.g. NEXUS_SENSOR_GYR (3) to
 		// Sensor.TYPE_GYROSCOPE; the answer is cached in isSupported as well as returned.
 		int sensorType = Sensor.TYPE_ORIENTATION;
 		switch (type) {
		case NEXUS_SENSOR_ORI:
			sensorType = Sensor.TYPE_ORIENTATION;
			break;
		case NEXUS_SENSOR_MAG:
			sensorType = Sensor.TYPE_MAGNETIC_FIELD;
			break;
		case NEXUS_SENSOR_ACC:
			sensorType = Sensor.TYPE_ACCELEROMETER;
			break;
		case NEXUS_SENSOR_GYR:
			sensorType = Sensor.TYPE_GYROSCOPE;
			break;
		}
 		List<Sensor> sensor = sensorManager.getSensorList(sensorType);
 		isSupported[type] = (sensor.size() > 0)? true : false;

 		return isSupported[type];
 	}

 	/** Listener registration */
 	public static void StartOrientationListener(NexusOrientationListener orientationListener)
 	{
 		// Does nothing unless the sensor was enabled at initialization, so isRunning keeps its
 		// value and the callback is not stored.
 		if (isOriSensor)
 		{
 			oriSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
 			// registerListener returns false when registration fails, which IsNexusSensorListening
 			// then reports.
 			isRunning[NEXUS_SENSOR_ORI] = sensorManager.registerListener(
					mySensorListener, oriSensor, sensorDelay);
 			oriListener = orientationListener;
 		}
 	}
 	
 	public static void StartMagneticListener(NexusMagneticListener magneticListener)
 	{
 		if (isMagSensor)
 		{
 			magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
 			isRunning[NEXUS_SENSOR_MAG] = sensorManager.registerListener(
		    		mySensorListener, magSensor, sensorDelay);
 			magListener = magneticListener;
 		}
 	}
 	
 	public static void StartAccelerometerListener(NexusAccelerometerListener accelerometerListener)
 	{
 		if (isAccSensor)
 		{
 			accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
 			isRunning[NEXUS_SENSOR_ACC] = sensorManager.registerListener(
		    		mySensorListener, accSensor, sensorDelay);
 			accListener = accelerometerListener;
 		}
 	}
 	
	public static void StartGyroscopeListener(NexusGyroscopeListener gyroscopeListener)
 	{
 		if (isGyrSensor)
 		{
 			gyrSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
 			isRunning[NEXUS_SENSOR_GYR] = sensorManager.registerListener(
		    		mySensorListener, gyrSensor, sensorDelay);
 			gyrListener = gyroscopeListener;
 		}
 	}

 	/** Listener removal */
 	public static void StopOrientationListener()
 	{
 		// The flag is cleared before unregistering, so it reads false even if unregisterListener
 		// throws.
 		isRunning[NEXUS_SENSOR_ORI] = false;
 		
		try 
 		{
 			// Only this sensor is removed from the shared listener; the others keep delivering
 			// events.
 			if(sensorManager != null && mySensorListener != null)
 				sensorManager.unregisterListener(
 						mySensorListener, oriSensor);
 		}
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 	}
 	
 	public static void StopMagneticListener()
 	{
 		isRunning[NEXUS_SENSOR_MAG] = false;
 		
		try 
 		{
 			if(sensorManager != null && mySensorListener != null)
 				sensorManager.unregisterListener(
 						mySensorListener, magSensor);
 		}
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 	}
 	
 	public static void StopAccelerometerListener()
 	{
 		isRunning[NEXUS_SENSOR_ACC] = false;
 		
		try 
 		{
 			if(sensorManager != null && mySensorListener != null)
 				sensorManager.unregisterListener(
 						mySensorListener, accSensor);
 		}
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 	}
 	
	public static void StopGyroscopeListener()
 	{
 		isRunning[NEXUS_SENSOR_GYR] = false;
 		
		try 
 		{
 			if(sensorManager != null && mySensorListener != null)
 				sensorManager.unregisterListener(
 						mySensorListener, gyrSensor);
 		}
 		catch (Exception e) 
 		{
 			e.printStackTrace();
 		}
 	}
}
