package fr.zalritia.core.model.document;


public class LMBDocLineInfo extends LMBDocLine {
}
