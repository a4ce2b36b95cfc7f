/*
 * Makes JUnit run a test class inside MicroEmulator. The device is installed first, once per JVM:
 * a J2SE device with no user interface. The class is then loaded again through a MIDlet class
 * loader that sees the game's compiled classes and the test's own location. The game's resource
 * reads then resolve through that same loader.
 */
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// Runs a test class as MicroEmulator runs the game: game and test loaded afresh through its MIDlet class loader,
// on its default device without a display
public class MidletRunner extends BlockJUnit4ClassRunner
{
  /**
   * Set once the device exists, so later test classes reuse it.
   */
  private static boolean deviceReady;

  public MidletRunner(Class<?> testClass) throws InitializationError
  {
    super(reload(testClass));
  }

  private static Class<?> reload(Class<?> testClass) throws InitializationError
  {
    try
    {
      setUpDevice();
      // A parent that finds no resources, so resource lookups come from the MIDlet loader's own
      // paths rather than the test class path.
      ClassLoader parent = new ClassLoader(MidletRunner.class.getClassLoader())
      {
        public URL getResource(String name)
        { return null; }
      };
      MIDletClassLoader loader = new MIDletClassLoader(parent);
      MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
      config.setDelegationType("delegating");
      loader.configure(config, true);
      // The game's build output and the test classes share this loader, so the reloaded test sees
      // the game classes it loads.
      loader.addURL(new File("target/classes").toURI().toURL());
      loader.addURL(testClass.getProtectionDomain().getCodeSource().getLocation());
      // Resource reads made by the game go through the same loader.
      MIDletResourceLoader.classLoader = loader;
      // The class is loaded and initialised here; any failure is reported as an
      // InitializationError.
      return Class.forName(testClass.getName(), true, loader);
    }
    catch (Exception e)
    {
      throw new InitializationError(e);
    }
  }

  /**
   * Synchronized together with the flag so two runners never build the device twice.
   */
  private static synchronized void setUpDevice() throws java.io.IOException
  {
    if (deviceReady)
      return;
    EmulatorContext context = new EmulatorContext()
    {
      // NoUiDisplayComponent gives the device a display without a window.
      private final DisplayComponent displayComponent = new NoUiDisplayComponent();
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent()
      { return displayComponent; }

      public InputMethod getDeviceInputMethod()
      { return inputMethod; }

      public DeviceDisplay getDeviceDisplay()
      { return deviceDisplay; }

      public FontManager getDeviceFontManager()
      { return fontManager; }

      public InputStream getResourceAsStream(String name)
      { return getClass().getResourceAsStream(name); }

      public boolean platformRequest(String url)
      { return false; }
    };
    DeviceFactory.setDevice(DeviceImpl.create(context, MidletRunner.class.getClassLoader(),
                                              DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    deviceReady = true;
  }
}
