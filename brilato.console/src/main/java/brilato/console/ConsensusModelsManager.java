package brilato.console;

import brilato.Activator;
import brilato.behavior.service.IBehaviorService;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Variables;
import brilato.consensusmodel.definition.ConsensusModelRegistry;
import brilato.consensusmodel.definition.EElements;
import brilato.consensusmodel.variable.Variable;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

/**
 * Manager class for Consensus Model Plugins. 
 *
 */
public class ConsensusModelsManager {
	
	//Reference to this class
	private static ConsensusModelsManager INSTANCE = new ConsensusModelsManager();
	
	//List of all installed bundles
	private List<Bundle> installedBundles = null;
	
	//Path
	private static final String CONSENSUS_MODELS_PATH = "cm";
	
	//Registers of consensus models
	private Map<String,ConsensusModelRegistry> registers = new HashMap<String,ConsensusModelRegistry>();
	
	private ConsensusModelsManager() {
		super();
		// Registers are loaded when the class is first used, so plugins installed later are not
		// seen by this instance.
		loadRegisters();
	}// of ConsensusModelsManager

	/**
	 * Return the only reference of the class
	 * @return Consensus Models Manager
	 */
	public static ConsensusModelsManager getInstance() {
		
		return INSTANCE;
		
	}// of getInstance
	
	/**
	 * Install Consensus Models Plugins 
	 */
	public void installConsensusModelsPlugins() {

		// Plugin jars are looked up in the "cm" folder under the working directory.
		String path = System.getProperty("user.dir") 
				+ System.getProperty("file.separator")
				+CONSENSUS_MODELS_PATH;
		
		File directory = new File(path);
		BundleContext context = Activator.getContext();
		
		String bundlePrefix = "file://"+path+System.getProperty("file.separator");
		
		String bundlePath = null;
		Bundle bundle = null;
		
		if (directory.isDirectory()) {
			
			for(String filename: directory.list()) {
				
				// Only files ending in ".jar" are installed; other entries are skipped.
				if (filename.endsWith(".jar")) {
					
					try {
						
						bundlePath = bundlePrefix+filename;
						// A jar that fails to install is skipped silently and not added to the
						// list.
						bundle = context.installBundle(bundlePath);
						
						// The list is created lazily, so it stays null when nothing is installed.
						if (installedBundles==null) {
							installedBundles = new LinkedList<Bundle>();
						}// of if
						
						installedBundles.add(bundle);
						
					} catch (BundleException e) {
					}// of try-catch
					
				}// of if
				
			}// of for
			
		}// of if
		
	}// of installConsensusModelsPlugins
	
	/**
	 * Uninstall Consensus Models Plugins 
	 * 
	 */
	public void uninstallConsensusModelsPlugins() {
		
		if (installedBundles != null) {
			for (Bundle bundle: installedBundles) {
				try {
					if (bundle != null) {
						// Each bundle is stopped before it is uninstalled, and uninstalled even if it
						// fails to stop; a failure on one does not stop the rest.
						try {
							bundle.stop();
						} finally {
							bundle.uninstall();
						}// of try-finally
					}// of if
				} catch (BundleException e) {
				}// of try-catch
			}// of for
			// Uninstalled bundles are not uninstalled again
			installedBundles = null;
		}// of if
		
	}// of uninstallConsensusModelsPlugins
	
	/**
	 * Loads Registers of Consensus Models
	 * 
	 */
	private void loadRegisters() {
		
		IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] extensions = reg.getConfigurationElementsFor(ConsensusModel.EXTENSION_POINT);
        
        for(IConfigurationElement extension: extensions) {
        	ConsensusModelRegistry registry = new ConsensusModelRegistry(extension);
        	// Extensions sharing an id replace earlier ones.
        	registers.put(registry.getElement(EElements.id),registry);
        }// of for
		
	}// of loadRegisters
	
	/**
	 * Return IDs of Consensus Models registers
	 * @return
	 */
	public String[] getIDs() {
		return registers.keySet().toArray(new String[0]);
	}// of getIDs
	
	/**
	 * Return register of ID 
	 * 
	 * @param ID
	 * @return
	 */
	public ConsensusModelRegistry getRegistry(String ID) {
		return registers.get(ID);
	}// of getRegistry
	
	/**
	 * ConsensusModel initialized
	 * @param ID
	 * @return
	 */
	public ConsensusModel initConsensusModel(String ID) {

		ConsensusModel result = null;
		
		try {
			
			ConsensusModelRegistry consensusModelRegistry = getRegistry(ID);
			IConfigurationElement configuration = consensusModelRegistry.getConfiguration();
			String className = EElements.ConsensusModel.toString();
			// The model class is created from the attribute named by EElements.ConsensusModel.
			result = (ConsensusModel)configuration.createExecutableExtension(className);
			String [] variablesIDs = consensusModelRegistry.getVariablesIDs();
			
			Variables variables = new Variables();
				
			for (String id: variablesIDs) {
				// An invalid declaration throws here, and the whole model init returns null.
				variables.addVariable(new Variable(consensusModelRegistry.getVariableRegistry(id)));
			}// of for
			
			result.setVariables(variables);

			// The models with feedback ask the behavior service, a DS component found in the OSGi
			// service registry, for the amounts of the advised changes.
			BundleContext context = Activator.getContext();
			ServiceReference<IBehaviorService> behaviorServiceReference = context.getServiceReference(IBehaviorService.class);
			if (behaviorServiceReference != null) {
				result.setBehaviorService(context.getService(behaviorServiceReference));
			}// of if
			
		}catch(Exception e) {
			// Any failure, including an unknown ID, yields null instead of an exception.
			result = null;
		}// of try-catch
		
		return result;
	}// of initConsensusModel
	
}// of ConsensusModelsManager
