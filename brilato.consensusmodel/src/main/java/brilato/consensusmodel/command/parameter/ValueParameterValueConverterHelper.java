/*
 * Encodes one configuration value as two marked fields, its Java class name and its text, and
 * decodes that pair back into an object of the same type. The supported types are Integer, Double,
 * Float, Long, Boolean, FPR and String, each alone or as an array of that exact class.
 * convertToString picks the type with instanceof tests and writes the name from Class.getName().
 * convertToObject compares the stored name against those same class names, so both methods must
 * list the same types.
 */
package brilato.consensusmodel.command.parameter;

import brilato.fpr.FPR;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelper;
import brilato.parametervalueconverterhelper.ParameterValueConverterHelperException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ValueParameterValueConverterHelper extends ParameterValueConverterHelper {

    /**
     * Outer mark around both fields of one encoded value; the other three name the class-name
     * field, the text field, and each element inside an array's text field.
     */
    public static final String ID_MARK                 = "selfDescribedValue";
    public static final String TYPE_MARK               = "configurationValueType";
    public static final String STRING_VALUE_MARK       = "configurationValueStringValue";
    public static final String STRING_VALUE_ELEMENT_MARK = "configurationValueStringValueElement";

    @Override
    public Object convertToObject(String parameterValue) throws ParameterValueConverterHelperException {
        // Only the type and text fields are taken from the input, and the type string alone then
        // decides how the text is parsed.
        Map<String, String> fields = this.extractFieldsValue(parameterValue, new String[]{TYPE_MARK, STRING_VALUE_MARK});
        
        String type = this.getString(fields, TYPE_MARK);
        // A missing or empty type, or a class name that matches no branch below, falls through to
        // return null instead of throwing.
        if(type != null && !type.isEmpty()) {
            if(Integer.class.getName().equals(type)) {
                return this.getInteger(fields, STRING_VALUE_MARK);
            } else if(Integer[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                List<Integer> result = new ArrayList<>();
                // Each element is parsed on its own; Integer.parseInt throws an unchecked
                // NumberFormatException on text such as "1.5", and it leaves this method outside
                // the declared ParameterValueConverterHelperException.
                out.forEach(v -> { result.add(Integer.parseInt(v)); });
                return result.toArray(new Integer[0]);
            } else if(Double.class.getName().equals(type)) {
                // Double.parseDouble accepts the forms that Double.toString produces, such as
                // "1.0E10" or "NaN", so doubles round-trip unchanged.
                return Double.parseDouble(this.getString(fields, STRING_VALUE_MARK));
            } else if(Double[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                List<Double> result = new ArrayList<>();
                out.forEach(v -> { result.add(Double.parseDouble(v)); });
                return result.toArray(new Double[0]);
            } else if(Float.class.getName().equals(type)) {
                return Float.parseFloat(this.getString(fields, STRING_VALUE_MARK));
            } else if(Float[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                List<Float> result = new ArrayList<>();
                out.forEach(v -> { result.add(Float.parseFloat(v)); });
                return result.toArray(new Float[0]);
            } else if(Long.class.getName().equals(type)) {
                return Long.parseLong(this.getString(fields, STRING_VALUE_MARK));
            } else if(Long[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                List<Long> result = new ArrayList<>();
                out.forEach(v -> { result.add(Long.parseLong(v)); });
                return result.toArray(new Long[0]);
            } else if(Boolean.class.getName().equals(type)) {
                return this.getBoolean(fields, STRING_VALUE_MARK);
            } else if(Boolean[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                List<Boolean> result = new ArrayList<>();
                // Boolean.parseBoolean gives true only for "true", in any letter case; any other
                // element text, including a typo, becomes false rather than an error.
                out.forEach(v -> { result.add(Boolean.parseBoolean(v)); });
                return result.toArray(new Boolean[0]);
            } else if(FPR.class.getName().equals(type)) {
                // FPR text is read by FPR.parseFPR, which pairs with the FPR.toString call used
                // when writing.
                return FPR.parseFPR(this.getString(fields, STRING_VALUE_MARK));
            } else if(FPR[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                List<FPR> result = new ArrayList<>();
                out.forEach(v -> { result.add(FPR.parseFPR(v)); });
                return result.toArray(new FPR[0]);
            } else if(String.class.getName().equals(type)) {
                return this.getString(fields, STRING_VALUE_MARK);
            } else if(String[].class.getName().equals(type)) {
                List<String> out = this.getList(fields, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
                return out.toArray(new String[0]);
            }
        } 
        return null;
    }
    
    @Override
    public String convertToString(Object parameterValue) throws ParameterValueConverterHelperException {
        // Both pieces start as null, so for an unsupported type they are still null when they
        // reach marker at the end.
        String type = null, stringValue = null;
        // A null value is written through the one-argument marker, with only the mark names.
        if(parameterValue == null) {
            type = this.marker(TYPE_MARK);
            stringValue = this.marker(STRING_VALUE_MARK);
        } 
        // The checks are separate ifs rather than else-ifs, and no tested class is a subtype of
        // another, so at most one branch assigns. For example, an Integer 5 gives the type
        // "java.lang.Integer" and the text "5".
        if(parameterValue instanceof Integer) {
            type = this.marker(Integer.class.getName(), TYPE_MARK);
            stringValue = this.marker(Integer.toString(((Integer)parameterValue).intValue()), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof Integer[]) {
            List<String> out = new ArrayList<>();
            // Unboxing in Integer.toString(v) throws NullPointerException if the array holds a
            // null element. The same happens for the other wrapper arrays and for FPR[], while the
            // String[] branch copies null elements into the list as they are.
            Arrays.stream((Integer[])parameterValue).forEach(v -> { out.add(Integer.toString(v)); });
            type = this.marker(Integer[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        
        if(parameterValue instanceof Double) {
            type = this.marker(Double.class.getName(), TYPE_MARK);
            stringValue = this.marker(Double.toString(((Double)parameterValue).doubleValue()), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof Double[]) {
            List<String> out = new ArrayList<>();
            Arrays.stream((Double[])parameterValue).forEach(v -> { out.add(Double.toString(v)); });
            type = this.marker(Double[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        
        if(parameterValue instanceof Float) {
            type = this.marker(Float.class.getName(), TYPE_MARK);
            // Float.toString gives the shortest text that parses back to the same float, so 0.1f
            // is written as "0.1" and not with the longer double digits.
            stringValue = this.marker(Float.toString(((Float)parameterValue).floatValue()), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof Float[]) {
            List<String> out = new ArrayList<>();
            Arrays.stream((Float[])parameterValue).forEach(v -> { out.add(Float.toString(v)); });
            type = this.marker(Float[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        if(parameterValue instanceof Long) {
            type = this.marker(Long.class.getName(), TYPE_MARK);
            stringValue = this.marker(Long.toString(((Long)parameterValue).longValue()), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof Long[]) {
            List<String> out = new ArrayList<>();
            Arrays.stream((Long[])parameterValue).forEach(v -> { out.add(Long.toString(v)); });
            type = this.marker(Long[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        if(parameterValue instanceof Boolean) {
            type = this.marker(Boolean.class.getName(), TYPE_MARK);
            stringValue = this.marker(Boolean.toString(((Boolean)parameterValue).booleanValue()), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof Boolean[]) {
            List<String> out = new ArrayList<>();
            Arrays.stream((Boolean[])parameterValue).forEach(v -> { out.add(Boolean.toString(v)); });
            type = this.marker(Boolean[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        if(parameterValue instanceof FPR) {
            type = this.marker(FPR.class.getName(), TYPE_MARK);
            stringValue = this.marker(parameterValue.toString(), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof FPR[]) {
            List<String> out = new ArrayList<>();
            Arrays.stream((FPR[])parameterValue).forEach(v -> { out.add(v.toString()); });
            type = this.marker(FPR[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        if(parameterValue instanceof String) {
            type = this.marker(String.class.getName(), TYPE_MARK);
            stringValue = this.marker(((String)parameterValue), STRING_VALUE_MARK);
        } 
        if(parameterValue instanceof String[]) {
            List<String> out = new ArrayList<>();
            Arrays.stream((String[])parameterValue).forEach(v -> { out.add(v); });
            type = this.marker(String[].class.getName(), TYPE_MARK);
            stringValue = this.markList(out, STRING_VALUE_MARK, STRING_VALUE_ELEMENT_MARK);
        } 
        
        // The type piece comes first and the text piece second inside the ID_MARK wrapper, and
        // convertToObject looks both up by their mark names.
        return this.marker(new String[] {type, stringValue}, ID_MARK);
    }
    
}
