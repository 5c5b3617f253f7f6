package com.draderio.core.xml.handler;

import com.draderio.core.entity.ArrayListEntity;
import com.draderio.core.entity.ErrorMessage;
import com.draderio.core.entity.Template;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Specific SaxHandler for the xml class ArrayListEntity <Template>
 *
 * @see com.draderio.core.entity.ArrayListEntity
 */
public class TemplateListHandler extends EntityHandler<ArrayListEntity<Template>> {
    private static final String TAG = TemplateListHandler.class.getSimpleName();

    private ArrayListEntity<Template> templates;
    /**
     * False until a Root element sets it. It gates both Error and Template handling.
     */
    protected boolean success;

    @Override
    public void init() {
        // Must run before parsing. The list starts empty with a blank ErrorMessage, so a response
        // with no Template elements yields an empty list.
        templates = new ArrayListEntity<Template>();
        templates.setErrorMessage(new ErrorMessage());
    }

    /**
     * Receive notification of the start of an element.
     * 
     * @param uri
     * @param localName
     * @param name
     * @param attributes
     * @throws SAXException
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException, RuntimeException {
        if ("Root".equals(localName)) {
            success = setSuccess(attributes);
        } else if (!success && ("Error".equals(localName))) {
            setError(attributes, templates);
        } else if (success && "Template".equals(localName)) {
            Template template = new Template();
            template.setTemplateId((attributes.getValue("TemplateId")));
            template.setTemplateName(attributes.getValue("TemplateName"));
            template.setRequiredItemCount(getIntegerAttribute(attributes, "RequiredItemCount", 0));
            template.setOptionalItemCount(getIntegerAttribute(attributes, "OptionalItemCount", 0));
            templates.add(template);
        }
    }

    /**
     * Get the completed entity (ArrayListEntity <Template>)
     * 
     * @return Return an ArrayListEntity <Template> object
     */
    @Override
    public ArrayListEntity<Template> getEntity() {
        return templates;
    }

}
