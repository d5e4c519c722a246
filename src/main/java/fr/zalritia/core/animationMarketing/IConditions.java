package fr.zalritia.core.animationMarketing;


public interface IConditions {
}
