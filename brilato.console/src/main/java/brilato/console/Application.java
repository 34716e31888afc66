/*
 * Equinox application entry point that turns command-line flags into a map, then either prints the
 * registered consensus model IDs or runs one named model. For a run, the model is looked up by
 * name, configured from a properties file, executed, and its rankings are printed twice: in their
 * original order, then reordered. start calls getArgs and hands the map to processArgs. Every path
 * returns EXIT_OK, so failures show only as printed messages.
 */
package brilato.console;

import brilato.consensusmodel.Configuration;
import brilato.consensusmodel.ConsensusModel;
import brilato.consensusmodel.Variables;
import brilato.consensusmodel.variable.definition.EVariableTypes;
import brilato.dominance.AlternativeRanking;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {
	
	private enum EValidArg {
		list, model, config
	}
	
	private final String INVALID_ARG = "##INVALID##";
	private final String MISSING_CONFIG = "Missing config";
	private final String INVALID_CONFIG = "Invalid config";
	private final String MISSING_MODEL = "Missing consensus model";
	private final String BRILATO_USAGE = "Valir args:\n\t-list\tList consensus models\n\t-model\tConsensus model name\n\t-config\tConsensus model config";
	
	/**
	 * Strips one leading dash and matches the rest exactly, case-sensitive, against the enum
	 * names. For example, "--list" leaves "-list" and yields null, as does any token without a
	 * dash.
	 */
	private EValidArg getArg(String arg){
		if(arg.startsWith("-")){
			String aux = arg.substring(1);
			for(EValidArg a:EValidArg.values()){
				if(aux.equals(a.toString())){
					return a;
				}
			}
			return null;
		}else{
			return null;
		}
	}
	
	private boolean needParam(EValidArg arg){
		switch (arg) {
			case list:
				return false;
			case model:
				return true;
			case config:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Tokens that follow a flag are not skipped, so "-model -list" stores "-list" as the model and
	 * also records list. A repeated flag overwrites the earlier value. The list flag is stored
	 * with a null value, so callers must test it with containsKey.
	 */
	private Map<EValidArg, String> getArgs(IApplicationContext context){
		Map<EValidArg, String> result = new HashMap<EValidArg, String>();
		@SuppressWarnings("rawtypes")
		Map args = context.getArguments();
		String[] argsArray = (String[]) args.get(IApplicationContext.APPLICATION_ARGS);
		
		for(int i=0; i<argsArray.length; i++){
			EValidArg aux = getArg(argsArray[i]);
			if(aux != null){
				if(needParam(aux)){
					if(i < argsArray.length-1){
						result.put(aux, argsArray[i+1]);
					}else{
						// Marks a flag that needs a value but came as the last token; processArgs
						// checks for this sentinel.
						result.put(aux, INVALID_ARG);
					}
				}else{
					result.put(aux, null);
				}
			}
				
			
		}
		
		return result;
	}
	
	private void listConsensusModels(){
		ConsensusModelsManager cmm = ConsensusModelsManager.getInstance();
		for(String id:cmm.getIDs()){
			System.out.println(id);
		}
	}
	
	/**
	 * Each variable the model declares is looked up by its ID in the properties. A key missing
	 * from the file passes a null value to setValue. The method returns whatever setConfiguration
	 * reports.
	 */
	private boolean configureConsensusModel(ConsensusModel cm, Properties properties){
		
		Variables variables = cm.getVariables();
		Configuration configuration = new Configuration();
		
		for(String variable: variables.getVariablesIDs()){
			String value;
			boolean is_array;
			EVariableTypes type;
			
			value = properties.getProperty(variable);
			type = variables.getVariable(variable).getType();
			is_array = variables.getVariable(variable).getIsArray();
			configuration.setValue(variable, type, value, is_array);
		}
		
		return  cm.setConfiguration(configuration);
		
	}
	
	private void showResult(AlternativeRanking[] ranking){
		System.out.println("Ordenados por posición");
		for(int i=0; i<ranking.length; i++){
			System.out.println(ranking[i]);
		}
		
		// orderRanking's result replaces the local reference, so the first loop above printed the
		// order as returned by selection.
		ranking = AlternativeRanking.orderRanking(ranking);
		System.out.println("\nOrdenados por ranking");
		for(int i=0; i<ranking.length; i++){
			System.out.println(ranking[i]);
		}
	}
	
	/**
	 * execute must run before selection. A null result means the configuration was rejected.
	 */
	private AlternativeRanking[] executeConsensusModel(ConsensusModel cm, Properties properties){
		
		AlternativeRanking[] result = null;
		
		if(this.configureConsensusModel(cm, properties)){
			cm.execute();
			result = cm.selection();
		}
		
		return result;
	}
	
	public Object processArgs(Map<EValidArg, String> args){
		
		// This is checked first, so -list takes precedence over any -model or -config also given.
		if(args.containsKey(EValidArg.list)){
			listConsensusModels();
			return EXIT_OK;
		}
		
		if(args.containsKey(EValidArg.model)){
			
			if(!args.get(EValidArg.model).equals(INVALID_ARG)){
			
				if(args.containsKey(EValidArg.config)){
					
					if(!args.get(EValidArg.config).equals(INVALID_ARG)){
						
						ConsensusModelsManager cmm = ConsensusModelsManager.getInstance();
						ConsensusModel cm = cmm.initConsensusModel(args.get(EValidArg.model));
						
						if(cm == null){
							System.out.println(MISSING_MODEL);
							return EXIT_OK;
						}
						
						Properties properties = new Properties();
						// try-with-resources closes the stream. Any exception, including a missing
						// file, is reported as an invalid config.
						try (FileInputStream config = new FileInputStream(args.get(EValidArg.config))) {
							properties.load(config);
						} catch (Exception e) {
							System.out.println(INVALID_CONFIG);
							return EXIT_OK;
						}
						
						AlternativeRanking[] ranking = executeConsensusModel(cm, properties);
						if(ranking == null){
							System.out.println(INVALID_CONFIG);
						}else{
							showResult(ranking);
						}
						
					}else{
						System.out.println(MISSING_CONFIG);
					}

				}else{
					System.out.println(MISSING_CONFIG);
				}
				
			}else{
				System.out.println(MISSING_MODEL);
			}
			
			
			return EXIT_OK;
		}
		
		
		// Reached when neither list nor model was recognized.
		System.out.println(BRILATO_USAGE);
		return EXIT_OK;

	}
	
	@Override
	public Object start(IApplicationContext context) throws Exception {
		
		Map<EValidArg, String> appArgs = getArgs(context);
		return processArgs(appArgs);
		
	}

	@Override
	public void stop() {
		// nothing to do
	}

}
