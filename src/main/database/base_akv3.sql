-- Schema of the asset database/base_akv3.db (built by scripts/android-resources.sh).
-- One table for each table the code reads or writes, with the columns it names; the state is the one
-- before DBMigrationManager runs (PRAGMA user_version 0): tables has no uuid_lm yet, preparations_zones
-- still has its single uuid_imprimante column.

CREATE TABLE "achats_brf" (
  "id_brf" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_brf" TEXT,
  "ref_lmb" TEXT,
  "id_vendeur" INTEGER,
  "id_fournisseur" INTEGER,
  "date_creation" TEXT,
  "date_validation" TEXT,
  "brf_statut" TEXT,
  "note" TEXT,
  "lib" TEXT
);
CREATE TABLE "achats_brf_contenu" (
  "id_brf_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_brf" INTEGER,
  "id_article" INTEGER,
  "lib_article" TEXT,
  "pa_ht" NUMERIC,
  "qte_cdf_restant" NUMERIC,
  "qte_recue" NUMERIC,
  "numero_ligne" INTEGER,
  "details_cdf_source" TEXT,
  "id_tva" INTEGER,
  "tva_lib" TEXT
);
CREATE TABLE "achats_cdf" (
  "id_cdf" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_cdf" TEXT,
  "ref_lmb" TEXT,
  "ref_externe1" TEXT,
  "id_vendeur" INTEGER,
  "id_fournisseur" INTEGER,
  "date_creation" TEXT,
  "date_validation" TEXT,
  "cdf_statut" TEXT,
  "note" TEXT,
  "lib" TEXT,
  "date_last_maj" TEXT,
  "date_reception_prev" TEXT,
  "date_send_to_supplier" TEXT
);
CREATE TABLE "achats_cdf_contenu" (
  "id_cdf_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_cdf" INTEGER,
  "qte_commandee" NUMERIC,
  "lib_article" TEXT,
  "pa_ht" NUMERIC,
  "qte_recue" NUMERIC,
  "numero_ligne" INTEGER,
  "detail_reception" TEXT,
  "id_tva" INTEGER,
  "tva_lib" TEXT
);
CREATE TABLE "am_blcs" (
  "id_am_blc" INTEGER PRIMARY KEY AUTOINCREMENT,
  "coupon_burn" TEXT,
  "id_am_effet" INTEGER,
  "id_am" INTEGER,
  "id_am_effet_type" INTEGER,
  "params" TEXT,
  "date_creation" TEXT,
  "applied" INTEGER,
  "actif" INTEGER,
  "id_blc" INTEGER
);
CREATE TABLE "am_campagnes" (
  "id_am_campagne" INTEGER PRIMARY KEY AUTOINCREMENT
);
CREATE TABLE "am_commandes" (
  "id_am_commande" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am_effet" INTEGER,
  "id_commande" INTEGER,
  "id_am" INTEGER,
  "id_am_effet_type" INTEGER,
  "params" TEXT,
  "date_creation" TEXT,
  "applied" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "am_conditions" (
  "id_am_condition" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am_condition_groupe" INTEGER,
  "id_am_condition_type" INTEGER,
  "params" TEXT,
  "uuid" TEXT
);
CREATE TABLE "am_conditions_groupes" (
  "id_am_condition_groupe" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am" INTEGER
);
CREATE TABLE "am_conditions_types" (
  "id_am_condition_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_am_condition_type" TEXT
);
CREATE TABLE "am_conditions_types_am_compteur" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "compteur" INTEGER,
  "id_am_condition" INTEGER
);
CREATE TABLE "am_conditions_types_article_carac" (
  "value" TEXT,
  "id_am_condition" INTEGER,
  "id_carac" INTEGER,
  "qte_min" NUMERIC,
  "qte_max" NUMERIC
);
CREATE TABLE "am_conditions_types_article_option" (
  "value" TEXT,
  "id_am_condition" INTEGER,
  "id_carac" INTEGER,
  "qte_min" NUMERIC,
  "qte_max" NUMERIC
);
CREATE TABLE "am_conditions_types_article_promo" (
  "id_am_condition" INTEGER,
  "id_tarif_promotion" INTEGER,
  "qte_min" NUMERIC,
  "qte_max" NUMERIC
);
CREATE TABLE "am_conditions_types_articles" (
  "id_am_condition" INTEGER,
  "id_article" INTEGER,
  "qte_max" NUMERIC,
  "qte_min" NUMERIC
);
CREATE TABLE "am_conditions_types_articles_ref_interne" (
  "id_am_condition" INTEGER,
  "ref_interne_article" TEXT,
  "qte_min" NUMERIC,
  "qte_max" NUMERIC
);
CREATE TABLE "am_conditions_types_card_type" (
  "id_am_condition" INTEGER,
  "payment_card_type" TEXT
);
CREATE TABLE "am_conditions_types_categ_article" (
  "id_am_condition" INTEGER,
  "id_categ_article" INTEGER,
  "qte_min" NUMERIC,
  "qte_max" NUMERIC
);
CREATE TABLE "am_conditions_types_client_caracs" (
  "id_am_condition" INTEGER,
  "id_carac" INTEGER,
  "value" TEXT
);
CREATE TABLE "am_conditions_types_client_categories" (
  "id_am_condition" INTEGER,
  "id_client_categorie" INTEGER
);
CREATE TABLE "am_conditions_types_clients" (
  "id_am_condition" INTEGER,
  "id_client" INTEGER
);
CREATE TABLE "am_conditions_types_clients_compteur_individuel_ref_interne" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "compteur" INTEGER,
  "id_am_condition" INTEGER,
  "limite" INTEGER,
  "ref_interne_client" TEXT
);
CREATE TABLE "am_conditions_types_clients_programme_fidelite" (
  "id_am_condition" INTEGER,
  "id_fid_programme" INTEGER
);
CREATE TABLE "am_conditions_types_clients_ref_interne" (
  "id_am_condition" INTEGER,
  "ref_interne_client" TEXT
);
CREATE TABLE "am_conditions_types_codes" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "code_promo" TEXT,
  "id_am_condition" INTEGER,
  "limite" INTEGER,
  "nb_utilisations" INTEGER
);
CREATE TABLE "am_conditions_types_coupons" (
  "code" TEXT,
  "id_am_condition" INTEGER
);
CREATE TABLE "am_conditions_types_ensemble_articles" (
  "amt_min" NUMERIC,
  "id_am_condition" INTEGER,
  "id_article" INTEGER,
  "id_groupe" INTEGER,
  "qte" NUMERIC,
  "qte_max" NUMERIC,
  "qte_min" NUMERIC
);
CREATE TABLE "am_conditions_types_ensemble_categories" (
  "amt_min" NUMERIC,
  "id_am_condition" INTEGER,
  "id_categorie" INTEGER,
  "id_groupe" INTEGER,
  "qte" NUMERIC,
  "qte_max" NUMERIC,
  "qte_min" NUMERIC
);
CREATE TABLE "am_conditions_types_ensemble_marques" (
  "amt_min" NUMERIC,
  "id_am_condition" INTEGER,
  "id_groupe" INTEGER,
  "id_marque" INTEGER,
  "qte" NUMERIC,
  "qte_max" NUMERIC,
  "qte_min" NUMERIC
);
CREATE TABLE "am_conditions_types_happy_days" (
  "day" TEXT,
  "id_am_condition" INTEGER
);
CREATE TABLE "am_conditions_types_happy_hour" (
  "id_am_condition" INTEGER,
  "begin" TEXT,
  "end" TEXT
);
CREATE TABLE "am_conditions_types_marques" (
  "id_am_condition" INTEGER,
  "id_marque" INTEGER,
  "qte_max" NUMERIC,
  "qte_min" NUMERIC
);
CREATE TABLE "am_conditions_types_payment_method" (
  "id_am_condition" INTEGER,
  "id_reglement_type" INTEGER
);
CREATE TABLE "am_conditions_types_tarif" (
  "id_tarif" INTEGER,
  "id_am_condition" INTEGER
);
CREATE TABLE "am_conditions_types_vente_carac" (
  "id_am_condition" INTEGER,
  "id_carac" INTEGER,
  "value" TEXT
);
CREATE TABLE "am_devis" (
  "id_am_devis" INTEGER,
  "id_am_effet" INTEGER,
  "id_devis" INTEGER,
  "id_am" INTEGER,
  "id_am_effet_type" INTEGER,
  "params" TEXT,
  "date_creation" TEXT,
  "applied" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "am_effets" (
  "id_am_effet" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am_effet_type" INTEGER,
  "id_am_effet_groupe" INTEGER,
  "params" TEXT,
  "ordre" INTEGER,
  "uuid" TEXT
);
CREATE TABLE "am_effets_groupes" (
  "id_am_effet_groupe" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am" INTEGER,
  "conditions_groupe" TEXT,
  "ordre" INTEGER,
  "uuid" TEXT
);
CREATE TABLE "am_effets_types" (
  "id_am_effet_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_am_effet_type" TEXT,
  "lib" TEXT,
  "actif" INTEGER
);
CREATE TABLE "am_listes" (
  "id_am_liste" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib_am_liste" TEXT,
  "date_creation" TEXT,
  "id_user_creation" INTEGER,
  "actif" INTEGER,
  "archive" INTEGER
);
CREATE TABLE "am_listes_contenu" (
  "id_am_liste_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am_liste" INTEGER,
  "id_am" INTEGER
);
CREATE TABLE "am_vente_contenu" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "attribut" TEXT,
  "id_vente_contenu" INTEGER,
  "valeur" TEXT
);
CREATE TABLE "am_vente_entete" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "attribut" TEXT,
  "id_vente" INTEGER
);
CREATE TABLE "am_ventes" (
  "id_am_vente" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_am_effet" INTEGER,
  "id_vente" INTEGER,
  "id_am" INTEGER,
  "id_am_effet_type" INTEGER,
  "params" TEXT,
  "date_creation" TEXT,
  "applied" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "animations_marketing" (
  "id_am" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_interne" TEXT,
  "lib" TEXT,
  "id_am_campagne" INTEGER,
  "date_creation" TEXT,
  "date_modification" TEXT,
  "date_debut" TEXT,
  "date_fin" TEXT,
  "activation_mode" TEXT,
  "activation_trigger" TEXT,
  "priorite" INTEGER,
  "cumulable" INTEGER,
  "non_concurrence" TEXT,
  "actif" INTEGER
);
CREATE TABLE "annuaire_formes_juridiques" (
  "id_forme_juridique" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_forme_juridique" TEXT,
  "lib_general" TEXT,
  "lib_forme_juridique" TEXT,
  "abrev" TEXT,
  "id_pays" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "archives_nf" (
  "id_archive_nf" INTEGER PRIMARY KEY AUTOINCREMENT,
  "date" TEXT,
  "statut" TEXT,
  "type" TEXT,
  "fichier" TEXT,
  "erreur" INTEGER,
  "force" INTEGER,
  "periode" TEXT
);
CREATE TABLE "articles" (
  "id_article" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "lib_ascii" TEXT,
  "description" TEXT,
  "reference1" TEXT,
  "reference2" TEXT,
  "ref_erp" TEXT,
  "code_barre1" TEXT,
  "code_barre2" TEXT,
  "code_barre3" TEXT,
  "code_barre_lmb" TEXT,
  "id_marque" INTEGER,
  "id_art_categ_general" INTEGER,
  "id_article_composition" INTEGER,
  "id_declinaison_groupe" INTEGER,
  "statut_declinaison" TEXT,
  "statut_dispo" INTEGER,
  "systeme" INTEGER,
  "pa_pmp_ht" NUMERIC,
  "gestion_stock" INTEGER,
  "gestion_sn_format" TEXT,
  "id_valorisation" INTEGER,
  "qte_nb_decimales" NUMERIC DEFAULT 0,
  "mode_calcul" TEXT,
  "ordre_preparation" INTEGER,
  "id_preparation_zone" INTEGER,
  "ids_zones" TEXT,
  "ve_edit_qte" INTEGER,
  "ve_edit_lib" INTEGER,
  "ve_edit_prix" INTEGER,
  "ve_edit_tva" INTEGER,
  "ve_edit_description" INTEGER,
  "ve_article_inconnu" INTEGER,
  "ve_allow_retours" INTEGER,
  "uuid_lm" TEXT,
  "lib_article" TEXT,
  "actif" INTEGER
);
CREATE TABLE "articles_caracs" (
  "id_article_carac" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_carac" INTEGER,
  "valeur" TEXT,
  "id_article" INTEGER
);
CREATE TABLE "articles_categories" (
  "id_article" INTEGER,
  "id_catalogue_categorie" INTEGER,
  "principal" INTEGER
);
CREATE TABLE "articles_codebarres_supp" (
  "id_article" INTEGER,
  "code_barre" TEXT
);
CREATE TABLE "articles_compositions" (
  "id_article_composition" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT
);
CREATE TABLE "articles_compositions_blocs" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article_composition" INTEGER
);
CREATE TABLE "articles_compositions_listes_art_categs" (
  "id_art_categ" INTEGER,
  "id_article_composition_bloc" INTEGER,
  "id_article_composition_regle" INTEGER
);
CREATE TABLE "articles_compositions_listes_articles" (
  "id_article" INTEGER,
  "id_article_composition_bloc" INTEGER,
  "id_article_composition_regle" INTEGER
);
CREATE TABLE "articles_compositions_regles" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article_composition" INTEGER,
  "param" TEXT,
  "ref_regle" TEXT
);
CREATE TABLE "articles_declinaisons_groupes" (
  "id_declinaison_groupe" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article_parent" INTEGER,
  "lib" TEXT
);
CREATE TABLE "articles_effets" (
  "id_article_effet" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "effet_type" TEXT,
  "params" TEXT,
  "actif" INTEGER,
  "apply_for_all" TEXT
);
CREATE TABLE "articles_effets_associes" (
  "id_article_effet_associe" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_article_effet" INTEGER,
  "ordre" INTEGER
);
CREATE TABLE "articles_effets_errors" (
  "id_article_effet" INTEGER,
  "message" TEXT,
  "date" TEXT
);
CREATE TABLE "articles_favoris" (
  "id_article" INTEGER,
  "ordre" INTEGER
);
CREATE TABLE "articles_fidelite" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_fid_programme" INTEGER,
  "params_acquisition" TEXT,
  "params_consommation" TEXT
);
CREATE TABLE "articles_option_personnalisation_vente_caracs" (
  "id_article" INTEGER,
  "id_carac" INTEGER,
  "ordre" INTEGER,
  "valeur" TEXT
);
CREATE TABLE "articles_photos" (
  "id_article_photo" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "url" TEXT,
  "fichier" TEXT,
  "statut" TEXT,
  "ordre" INTEGER,
  "ref_erp" TEXT,
  "uuid_lm" TEXT
);
CREATE TABLE "articles_pieces" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_piece" INTEGER
);
CREATE TABLE "articles_tarifs" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_tarif" INTEGER,
  "pu_ttc" NUMERIC,
  "qte" NUMERIC,
  "pu_ht" NUMERIC
);
CREATE TABLE "articles_tarifs_promo" (
  "id_article_tarif_promo" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_tarif" INTEGER,
  "indice_qte" TEXT,
  "pu_ht" NUMERIC,
  "pu_ttc" NUMERIC,
  "detail_remises" TEXT,
  "lib_etiquette" TEXT,
  "date_creation" TEXT,
  "date_debut" TEXT,
  "date_fin" TEXT,
  "id_article_promo" INTEGER,
  "code_remise" TEXT,
  "id_tarif_promotion" INTEGER
);
CREATE TABLE "articles_valorisations" (
  "id_valorisation" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_valorisation" TEXT,
  "groupe" TEXT,
  "lib" TEXT,
  "libs" TEXT,
  "abrev" TEXT,
  "defaut_qte_nb_decimales" TEXT,
  "ordre" INTEGER,
  "actif" INTEGER,
  "systeme" INTEGER,
  "affichage" TEXT
);
CREATE TABLE "avis_articles" (
  "id_avis_article" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_client" INTEGER,
  "id_article" INTEGER,
  "date" TEXT,
  "titre" TEXT,
  "corps" TEXT,
  "note" TEXT
);
CREATE TABLE "blcs" (
  "id_blc" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_blc" TEXT,
  "id_vendeur" INTEGER,
  "id_client" INTEGER,
  "nom_client" TEXT,
  "date_saisie" TEXT,
  "date_validation" TEXT,
  "blc_statut" TEXT,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "detail_taxes" TEXT,
  "codec_remise_globale" TEXT,
  "id_tarif" INTEGER,
  "mode" TEXT
);
CREATE TABLE "blcs_contenu" (
  "id_blc_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "qte_commandee" NUMERIC,
  "norme" TEXT,
  "id_article" INTEGER,
  "id_blc" INTEGER,
  "qte" NUMERIC
);
CREATE TABLE "bons_preparations" (
  "id_bdp" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid" TEXT,
  "source_key" TEXT,
  "source_id" INTEGER,
  "ordre_preparation" INTEGER,
  "statut" TEXT,
  "date_creation" TEXT
);
CREATE TABLE "bons_preparations_contenu" (
  "id_bdp_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "qte_preparee" NUMERIC,
  "ordre_preparation" INTEGER,
  "commentaire" TEXT,
  "uuid_lm_doc_contenu" TEXT,
  "details_statut" TEXT,
  "statut" TEXT,
  "id_bdp" INTEGER,
  "parent_id_bdp_contenu" INTEGER,
  "num_ligne" INTEGER,
  "id_article" INTEGER,
  "id_vendeur" INTEGER,
  "uuid_lm" TEXT,
  "lib" TEXT,
  "caracs" TEXT,
  "composition" TEXT,
  "qte_a_preparer" NUMERIC,
  "infos_supp" TEXT
);
CREATE TABLE "cal_event_types" (
  "id_cal_event_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_cal_event_type" TEXT,
  "lib" TEXT,
  "description" TEXT,
  "parent_id" INTEGER,
  "ordre_general" INTEGER,
  "profondeur" INTEGER,
  "arbre_gauche" INTEGER,
  "arbre_droit" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "cal_resource" (
  "id_cal_resource" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "id_calendar" INTEGER,
  "cal_resource_type" TEXT,
  "details_resource" TEXT,
  "actif" INTEGER
);
CREATE TABLE "calendar_event_participants" (
  "id_ce_invitation" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_calendar_event" INTEGER,
  "statut_participant" TEXT,
  "id_contact" INTEGER,
  "id_coord" INTEGER,
  "type_contact" TEXT,
  "nom_complet" TEXT,
  "tel" TEXT,
  "email" TEXT,
  "participant_id_calendar_event" TEXT
);
CREATE TABLE "calendar_events" (
  "id_calendar_event" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_cal_event_type" INTEGER,
  "statut" TEXT,
  "date_debut" TEXT,
  "date_fin" TEXT,
  "codec_dates" TEXT,
  "adresse" TEXT,
  "cp" TEXT,
  "ville" TEXT,
  "id_pays" INTEGER,
  "id_etat" INTEGER,
  "geolocalisation" TEXT,
  "geoloc_statut" TEXT,
  "geoloc_code" TEXT,
  "titre" TEXT,
  "note" TEXT
);
CREATE TABLE "calendar_events_caracs" (
  "id_calendar_event" INTEGER
);
CREATE TABLE "calendar_events_invites" (
  "id_ce_participant" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_calendar_event" INTEGER,
  "statut_invitation" TEXT,
  "id_contact" INTEGER,
  "id_coord" INTEGER,
  "type_contact" TEXT,
  "nom_complet" TEXT,
  "tel" TEXT,
  "email" TEXT,
  "participant_id_calendar_event" TEXT
);
CREATE TABLE "calendar_events_resources" (
  "id_ce_resource" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_calendar_event" INTEGER,
  "statut_resource" TEXT,
  "id_cal_resoruce" INTEGER,
  "lib" TEXT,
  "qte" NUMERIC,
  "detail_qte" TEXT,
  "resource_id_calendar_event" TEXT
);
CREATE TABLE "calendars" (
  "id_calendar" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_calendar" TEXT,
  "lib" TEXT,
  "actif" INTEGER
);
CREATE TABLE "calendars_contents" (
  "id_calendar_content" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_calendar" INTEGER,
  "id_calendar_event" INTEGER
);
CREATE TABLE "caracs" (
  "id_carac" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "ref_carac" TEXT,
  "usage" TEXT,
  "parametre" TEXT,
  "actif" INTEGER,
  "saisie_obligatoire" INTEGER,
  "force_saisie" INTEGER,
  "defaut_declinaison" INTEGER,
  "personnalisation_globale" TEXT
);
CREATE TABLE "catalogue_categories" (
  "id_catalogue_categorie" INTEGER PRIMARY KEY AUTOINCREMENT,
  "parent_id_catalogue_categorie" INTEGER,
  "lib" TEXT,
  "actif" INTEGER,
  "arbre_gauche" INTEGER,
  "arbre_droit" INTEGER,
  "profondeur" INTEGER,
  "ordre_general" INTEGER,
  "ref_system" TEXT,
  "color" TEXT,
  "ref_image" TEXT,
  "ordre_preparation" INTEGER,
  "icon" TEXT,
  "id_preparation_zone" INTEGER,
  "date_creation" TEXT,
  "id_client" INTEGER,
  "id_client_categorie" INTEGER
);
CREATE TABLE "catalogue_liaisons_types" (
  "id_article_liaison_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "ordre" INTEGER
);
CREATE TABLE "catalogue_marques" (
  "id_marque" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib_marque" TEXT,
  "lib_marque_ascii" TEXT,
  "actif" INTEGER,
  "ref_erp" TEXT
);
CREATE TABLE "civilites" (
  "id_civilite" INTEGER PRIMARY KEY AUTOINCREMENT,
  "abrev" TEXT,
  "lib" TEXT,
  "categorie" TEXT,
  "actif" INTEGER,
  "ref_civilite" TEXT
);
CREATE TABLE "clients" (
  "id_client" INTEGER PRIMARY KEY AUTOINCREMENT,
  "nom_complet" TEXT,
  "nom_complet_ascii" TEXT,
  "id_civilite" INTEGER,
  "nom" TEXT,
  "prenom" TEXT,
  "organisation_complet" TEXT,
  "organisation_complet_ascii" TEXT,
  "id_forme_juridique" INTEGER,
  "nom_organisation" TEXT,
  "siret" TEXT,
  "id_client_categorie" INTEGER,
  "tel1" TEXT,
  "tel2" TEXT,
  "mail" TEXT,
  "adresse" TEXT,
  "cp" TEXT,
  "ville" TEXT,
  "id_etat" INTEGER,
  "id_pays" INTEGER,
  "numero_carte_fidelite" TEXT,
  "encours_autorise" NUMERIC,
  "encours_consomme" NUMERIC,
  "encours_exigible" NUMERIC,
  "date_creation" TEXT,
  "date_modification" TEXT,
  "note" TEXT,
  "actif" INTEGER,
  "champs_externes" TEXT,
  "ref_interne" TEXT,
  "type_client" TEXT,
  "ref_erp" TEXT,
  "id_tarif" INTEGER,
  "type_contact" TEXT,
  "num_fidelite" TEXT,
  "uuid_lm" TEXT,
  "optin_entreprise" TEXT,
  "optin_partenaires" TEXT,
  "optout" TEXT,
  "type_facturation" TEXT,
  "caracs" TEXT,
  "categories" TEXT,
  "optin" TEXT,
  "aide_saisie" TEXT
);
CREATE TABLE "clients_avoirs" (
  "id_client_avoir" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_client" INTEGER,
  "code_avoir" TEXT,
  "montant" NUMERIC,
  "date_creation" TEXT,
  "date_utilisation" TEXT,
  "date_validite" TEXT,
  "id_vente_origine" INTEGER
);
CREATE TABLE "clients_caracs" (
  "id_client_carac" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_client" INTEGER
);
CREATE TABLE "clients_categories" (
  "id_client_categorie" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "abrev" TEXT,
  "actif" INTEGER,
  "id_tarif" INTEGER,
  "uuid_lm" TEXT
);
CREATE TABLE "clients_photos" (
  "id_client_photo" INTEGER PRIMARY KEY AUTOINCREMENT,
  "fichier" TEXT
);
CREATE TABLE "code_barre_index" (
  "id_cab_index" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_cab_type" TEXT,
  "last_index" INTEGER,
  "date_last_maj" TEXT
);
CREATE TABLE "codes_remises" (
  "id_code_remise" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "code_remise" TEXT,
  "type_remise" TEXT,
  "valeurs" TEXT,
  "dispo_globale" TEXT,
  "dispo_unitaire" TEXT,
  "actif" INTEGER
);
CREATE TABLE "commandes" (
  "id_commande" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_commande" TEXT,
  "ref_lmb" TEXT,
  "ref_externe" TEXT,
  "code_barre" TEXT,
  "id_vendeur" INTEGER,
  "commande_statut" TEXT,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "id_tarif" INTEGER,
  "mode" TEXT,
  "ordre_preparation" INTEGER,
  "ordres_servis" INTEGER,
  "id_livraison_mode" INTEGER,
  "id_magasin_livraison" INTEGER,
  "id_stock_depart" INTEGER,
  "date_livraison" TEXT,
  "livraison_adresse" TEXT,
  "livraison_cp" TEXT,
  "livraison_ville" TEXT,
  "ref_caisse" TEXT,
  "is_cancelling" INTEGER,
  "nb_couvert" INTEGER,
  "id_table" INTEGER,
  "uuid_lm" TEXT,
  "telephone_client" TEXT,
  "email_client" TEXT,
  "partage_note" TEXT,
  "lib_table" TEXT,
  "date_validation" TEXT,
  "date_saisie" TEXT,
  "id_magasin" INTEGER,
  "id_caisse_origine" INTEGER,
  "id_caisse_livraison" INTEGER,
  "id_client" INTEGER,
  "nom_client" TEXT,
  "montant_reglements" NUMERIC,
  "detail_reglements" TEXT,
  "detail_taxes" TEXT,
  "note" TEXT,
  "codec_remise_globale" TEXT,
  "detail_fidelites" TEXT,
  "contact_ref_interne" TEXT,
  "signature_base64" TEXT,
  "details_actions_lmb" TEXT,
  "is_degrade" INTEGER,
  "client_uuid_lm" TEXT,
  "norme" TEXT
);
CREATE TABLE "commandes_caracs" (
  "id_carac" INTEGER,
  "id_commande" INTEGER,
  "valeur" TEXT
);
CREATE TABLE "commandes_contenu" (
  "id_commande_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "qte_livree" NUMERIC,
  "details_qte_traitee" TEXT,
  "ordre_preparation" INTEGER,
  "norme" TEXT,
  "infos_supp" TEXT,
  "id_article" INTEGER,
  "id_commande" INTEGER,
  "parent_id_commande_contenu" INTEGER,
  "pu_ttc" NUMERIC,
  "qte" NUMERIC,
  "uuid_lm" TEXT,
  "id_vendeur" INTEGER,
  "lib" TEXT,
  "num_ligne" INTEGER,
  "caracs" TEXT,
  "composition" TEXT,
  "pu_ht" NUMERIC,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "taxes" TEXT,
  "remises" TEXT,
  "commentaire" TEXT,
  "id_tarif" INTEGER,
  "mode" TEXT,
  "detail_pu" TEXT,
  "details_qte" TEXT,
  "offert" INTEGER,
  "ref_lmb" TEXT,
  "traitement" TEXT,
  "cible" TEXT,
  "codec_qte" TEXT,
  "qte_nb_decimales" INTEGER
);
CREATE TABLE "devis" (
  "id_devis" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_devis" TEXT,
  "ref_lmb" TEXT,
  "ref_externe_1" TEXT,
  "id_vendeur" INTEGER,
  "id_client" INTEGER,
  "nom_client" TEXT,
  "date_saisie" TEXT,
  "date_validation" TEXT,
  "devis_statut" TEXT,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "detail_taxes" TEXT,
  "signature_base64" TEXT,
  "note" TEXT,
  "codec_remise_globale" TEXT,
  "detail_fidelites" TEXT,
  "id_tarif" INTEGER,
  "contact_ref_interne" TEXT,
  "mode" TEXT,
  "is_degrade" INTEGER,
  "details_actions_lmb" TEXT,
  "client_uuid_lm" TEXT,
  "uuid_lm" TEXT,
  "gestion_devis_enregistrement" TEXT
);
CREATE TABLE "devis_contenu" (
  "id_devis_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_devis" INTEGER,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "pu_ttc" NUMERIC,
  "qte" NUMERIC,
  "parent_id_devis_contenu" INTEGER,
  "uuid_lm" TEXT,
  "infos_supp" TEXT,
  "id_vendeur" INTEGER,
  "lib" TEXT,
  "num_ligne" INTEGER,
  "caracs" TEXT,
  "composition" TEXT,
  "pu_ht" NUMERIC,
  "taxes" TEXT,
  "remises" TEXT,
  "commentaire" TEXT,
  "id_tarif" INTEGER,
  "mode" TEXT,
  "detail_pu" TEXT,
  "details_qte" TEXT,
  "offert" INTEGER,
  "serials" TEXT
);
CREATE TABLE "devises" (
  "id_devise" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "libs" TEXT,
  "symbole" TEXT,
  "abrev" TEXT,
  "taux_change" NUMERIC,
  "active" INTEGER,
  "symbole_is_after_price" INTEGER,
  "nb_decimals" INTEGER,
  "billets" TEXT,
  "pieces" TEXT
);
CREATE TABLE "entreprise_configurations" (
  "configuration_key" TEXT,
  "configuration_value" TEXT
);
CREATE TABLE "esb_emission_queue" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "message" TEXT,
  "ref_msg_type" TEXT,
  "date_creation" TEXT,
  "date_envoi" TEXT,
  "csv" TEXT
);
CREATE TABLE "esb_reception_queue" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "date_traitement" TEXT,
  "ref_msg_type" TEXT,
  "message" TEXT,
  "statut" TEXT
);
CREATE TABLE "factures" (
  "id_facture" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_facture" TEXT,
  "code_barre_facture" TEXT,
  "ref_lmb_facture" TEXT,
  "ref_externe_facture" TEXT,
  "facture_statut" TEXT,
  "id_vendeur" INTEGER,
  "civilite" TEXT,
  "prenom" TEXT,
  "nom" TEXT,
  "organisation_type" TEXT,
  "organisation" TEXT,
  "organisation_legal_id" INTEGER,
  "organisation_fiscal_id" INTEGER,
  "id_client" INTEGER,
  "client_ref_interne" TEXT,
  "adresse" TEXT,
  "cp" TEXT,
  "ville" TEXT,
  "pays" TEXT,
  "id_pays" INTEGER,
  "date_saisie" TEXT,
  "date_validation" TEXT,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "base_calcul" TEXT,
  "detail_taxes" TEXT,
  "montant_reglements" NUMERIC,
  "detail_reglements" TEXT,
  "codec_remise_globale" TEXT,
  "signature_base64" TEXT,
  "norme" TEXT,
  "date_vente" TEXT,
  "uuid_vente" TEXT,
  "code_barre_vente" TEXT
);
CREATE TABLE "factures_contenu" (
  "id_facture_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "infos_supp" TEXT
);
CREATE TABLE "fidelite_comptes" (
  "id_fidelite_compte" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_client" INTEGER,
  "id_fid_programme" INTEGER,
  "numero_fidelite_programme" TEXT,
  "nb_points" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "fidelite_histo" (
  "id_fidelite_histo" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_fidelite_compte" INTEGER,
  "id_client" INTEGER,
  "nb_points" INTEGER,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "montant_remise_ht" NUMERIC,
  "montant_remise_ttc" NUMERIC,
  "id_vendeur" INTEGER,
  "source" TEXT,
  "id_doc" INTEGER,
  "lib" TEXT,
  "date" TEXT
);
CREATE TABLE "fidelite_programmes" (
  "id_fid_programme" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "actif" INTEGER,
  "params_acquisition" TEXT,
  "params_consommation" TEXT
);
CREATE TABLE "fournisseurs" (
  "id_fournisseur" INTEGER PRIMARY KEY AUTOINCREMENT,
  "nom_complet" TEXT,
  "id_civilite" INTEGER,
  "nom" TEXT,
  "prenom" TEXT,
  "organisation_complet" TEXT,
  "id_forme_juridique" INTEGER,
  "nom_organisation" TEXT,
  "siret" TEXT,
  "id_fournisseur_categorie" INTEGER,
  "id_contact_photo" INTEGER,
  "tel1" TEXT,
  "tel2" TEXT,
  "mail" TEXT,
  "adresse" TEXT,
  "cp" TEXT,
  "ville" TEXT,
  "id_etat" INTEGER,
  "id_pays" INTEGER,
  "date_creation" TEXT,
  "date_modification" TEXT,
  "note" TEXT,
  "actif" INTEGER,
  "champs_externes" TEXT,
  "ref_erp" TEXT
);
CREATE TABLE "fournisseurs_categories" (
  "id_fournisseur_categorie" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "abrev" TEXT
);
CREATE TABLE "historique__events_actions" (
  "id_histo_event_action" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_histo_event_action" TEXT,
  "lib" TEXT,
  "tag_lib" TEXT
);
CREATE TABLE "historique__events_types" (
  "id_histo_event_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_histo_event_type" TEXT,
  "ref_groupe" TEXT,
  "lib" TEXT,
  "tag_lib" TEXT,
  "description" TEXT,
  "config" TEXT,
  "lifetime" INTEGER,
  "min_lifetime" INTEGER,
  "max_lifetime" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "historique_articles" (
  "id_historique" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_vendeur" INTEGER,
  "id_histo_event_type" INTEGER,
  "id_histo_event_action" INTEGER,
  "id_contenu" INTEGER,
  "date" TEXT,
  "params" TEXT
);
CREATE TABLE "historique_commandes" (
  "id_historique" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_commande" INTEGER,
  "id_vendeur" INTEGER,
  "id_histo_event_type" INTEGER,
  "id_histo_event_action" INTEGER,
  "id_contenu" INTEGER,
  "date" TEXT,
  "params" TEXT
);
CREATE TABLE "historique_vendeur" (
  "id_historique" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_superviseur" INTEGER,
  "id_vendeur" INTEGER,
  "id_histo_event_type" INTEGER,
  "id_histo_event_action" INTEGER,
  "id_contenu" INTEGER,
  "date" TEXT,
  "params" TEXT
);
CREATE TABLE "historique_ventes" (
  "id_historique" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_vente" INTEGER,
  "id_vendeur" INTEGER,
  "id_histo_event_type" INTEGER,
  "id_histo_event_action" INTEGER,
  "id_contenu" INTEGER,
  "date" TEXT,
  "params" TEXT
);
CREATE TABLE "impression_tickets_modeles" (
  "id_impression_ticket_modele" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_impression_ticket_modele" TEXT,
  "lib" TEXT,
  "ref_impression_ticket_modele_type" TEXT,
  "json_modele" TEXT,
  "favori" INTEGER,
  "systeme" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "impressions" (
  "id_impression" INTEGER PRIMARY KEY AUTOINCREMENT,
  "type_objet" TEXT,
  "id_objet" INTEGER,
  "date" TEXT,
  "id_vendeur" INTEGER,
  "duplicata" INTEGER,
  "type_impression" TEXT,
  "nb_impression" INTEGER,
  "norme" TEXT,
  "imprime" TEXT,
  "numero_impression" INTEGER
);
CREATE TABLE "imprimantes" (
  "id_imprimante" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_lm" TEXT,
  "device_type" TEXT,
  "name" TEXT,
  "modele" TEXT,
  "adresse" TEXT,
  "marque" TEXT,
  "type_connexion" TEXT,
  "favori" INTEGER DEFAULT 0,
  "params" TEXT,
  "sdk_params" TEXT,
  "options" TEXT,
  "device_identification" TEXT,
  "device_identification_type" TEXT
);
CREATE TABLE "inv_lines" (
  "id_inv_line" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_inventaire" INTEGER,
  "id_article" INTEGER,
  "qte_before" NUMERIC,
  "qte_inventaire" NUMERIC,
  "emplacement" TEXT,
  "date_ajout" TEXT,
  "date_maj_qte" TEXT,
  "code_barre" TEXT,
  "id_user" INTEGER,
  "id_zone" INTEGER
);
CREATE TABLE "inventaires" (
  "id_inventaire" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "id_stock" INTEGER,
  "id_user" INTEGER,
  "date_creation" TEXT,
  "date_validation" TEXT,
  "statut" TEXT
);
CREATE TABLE "liaison_achats_cdf_brf" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_brf" INTEGER,
  "id_cdf" INTEGER
);
CREATE TABLE "liaison_cdc_cdc_contenu" (
  "id_cdc_contenu_cible" INTEGER,
  "id_cdc_contenu_source" INTEGER
);
CREATE TABLE "liaisons_cdc_cdc" (
  "id_cdc_cible" INTEGER,
  "id_cdc_source" INTEGER,
  "id_liaison_type" INTEGER
);
CREATE TABLE "liaisons_commandes_blcs" (
  "id_blc" INTEGER,
  "id_commande" INTEGER
);
CREATE TABLE "liaisons_commandes_ventes" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_vente" INTEGER,
  "id_commande" INTEGER,
  "id_liaison_type" INTEGER
);
CREATE TABLE "liaisons_devis_commandes" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_devis" INTEGER,
  "id_commande" INTEGER,
  "id_liaison_type" INTEGER
);
CREATE TABLE "liaisons_devis_ventes" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_devis" INTEGER,
  "id_vente" INTEGER,
  "id_liaison_type" INTEGER
);
CREATE TABLE "licences_fonctionnalites" (
  "ref_licence_fonctionnalite" TEXT,
  "valeur" TEXT
);
CREATE TABLE "listes_articles" (
  "id_liste_article" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "date_creation" TEXT,
  "id_vendeur" INTEGER,
  "actif" INTEGER,
  "statut" TEXT
);
CREATE TABLE "listes_articles_contenu" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_liste_article" INTEGER,
  "id_article" INTEGER,
  "qte" NUMERIC
);
CREATE TABLE "livraison_modes" (
  "id_livraison_mode" INTEGER PRIMARY KEY AUTOINCREMENT,
  "type" TEXT,
  "lib" TEXT,
  "delai_livraison_texte" INTEGER,
  "ordre" INTEGER,
  "actif" INTEGER,
  "id_article" INTEGER,
  "magasins_autorises" TEXT,
  "frais_port" NUMERIC
);
CREATE TABLE "magasins" (
  "id_magasin" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "abrev" TEXT,
  "id_stock" INTEGER
);
CREATE TABLE "magasins_caracs" (
  "id_carac" INTEGER,
  "id_magasin" INTEGER,
  "valeur" TEXT
);
CREATE TABLE "marketplace_categs" (
  "id_mkp_categ" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_mkp_categ" TEXT,
  "lib" TEXT,
  "description" TEXT,
  "ordre" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "marketplace_configs" (
  "id_mkp_config" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_mkp_module" INTEGER,
  "config" TEXT,
  "actif" INTEGER
);
CREATE TABLE "marketplace_modules" (
  "id_mkp_module" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_mkp_module" TEXT,
  "lib" TEXT,
  "description" TEXT,
  "url" TEXT,
  "id_mkp_categ" INTEGER,
  "ordre" INTEGER,
  "disponible" INTEGER
);
CREATE TABLE "motifs_ouverture_caisse" (
  "id_motif_ouverture_caisse" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_motif_ouverture_caisse" TEXT,
  "lib" TEXT
);
CREATE TABLE "payment_device_operations" (
  "id_operation" INTEGER PRIMARY KEY AUTOINCREMENT,
  "result" TEXT,
  "success" INTEGER,
  "name" TEXT,
  "uuid_device" TEXT,
  "params" TEXT,
  "date" TEXT
);
CREATE TABLE "pays" (
  "id_pays" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "code_pays" TEXT,
  "actif" INTEGER
);
CREATE TABLE "pays_etats" (
  "id_etat" INTEGER,
  "id_pays" INTEGER,
  "lib" TEXT,
  "actif" INTEGER
);
CREATE TABLE "peripheriques_poles" (
  "id_peripherique_pole" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "identifiant" TEXT,
  "identifiant_type" TEXT,
  "terminal_paiement_uuid_lm" TEXT,
  "id_tiroir_caisse" INTEGER,
  "imprimante_uuid_lm" TEXT,
  "uuid_lm" TEXT
);
CREATE TABLE "peripheriques_tpe" (
  "json" TEXT,
  "uuid" TEXT
);
CREATE TABLE "permissions" (
  "id_permission" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_permission" TEXT,
  "lib" TEXT
);
CREATE TABLE "pieces" (
  "id_piece" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_piece_type" INTEGER,
  "fichier" TEXT,
  "url" TEXT,
  "taille" INTEGER,
  "date_ajout" TEXT,
  "statut" TEXT,
  "uuid_lm" TEXT
);
CREATE TABLE "pieces_types" (
  "id_piece_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_piece_type" TEXT,
  "lib" TEXT,
  "actif" INTEGER
);
CREATE TABLE "plans_composants" (
  "id_plan_composant" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_plan_composant" TEXT,
  "parameters" TEXT
);
CREATE TABLE "plans_salles_composants" (
  "id_plan_salle_composant" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_table" INTEGER,
  "id_table_salle" INTEGER,
  "id_plan_composant" INTEGER,
  "position" TEXT,
  "parameters" TEXT,
  "delete" TEXT,
  "update" TEXT
);
CREATE TABLE "preparations_zones" (
  "id_preparation_zone" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "favori" INTEGER,
  "ordre" INTEGER,
  "actif" INTEGER,
  "uuid_imprimante" TEXT
);
CREATE TABLE "reglements" (
  "id_reglement" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_reglement" TEXT,
  "id_reglement_type" INTEGER,
  "id_reglement_mode" INTEGER,
  "lib" TEXT,
  "abrev" TEXT,
  "id_client" INTEGER,
  "id_user" INTEGER,
  "date_reglement" TEXT,
  "montant" NUMERIC,
  "montant_devise" NUMERIC,
  "id_devise" INTEGER,
  "taux_conversion" NUMERIC,
  "infos_supp" TEXT,
  "id_doc" INTEGER,
  "type_doc" TEXT,
  "id_caisse_tiroir" INTEGER
);
CREATE TABLE "reglements_modes" (
  "id_reglement_mode" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_reglement_type" INTEGER,
  "lib" TEXT,
  "ordre" INTEGER,
  "groupe" TEXT,
  "groupe_rc" TEXT,
  "actif" INTEGER,
  "params" TEXT
);
CREATE TABLE "reglements_types" (
  "id_reglement_type" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "abrev" TEXT,
  "ref_reglement_type" TEXT,
  "direction" TEXT,
  "actif" INTEGER,
  "ouverture_tiroir" TEXT,
  "need_tiroir" TEXT
);
CREATE TABLE "sauvegardes" (
  "id_sauvegarde" INTEGER PRIMARY KEY AUTOINCREMENT,
  "version" TEXT,
  "date" TEXT,
  "statut" TEXT,
  "type" TEXT,
  "fichier" TEXT,
  "erreur" INTEGER,
  "force" INTEGER
);
CREATE TABLE "stocks" (
  "id_stock" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "abrev" TEXT,
  "adresse" TEXT,
  "cp" TEXT,
  "ville" TEXT,
  "id_pays" INTEGER,
  "id_etat" INTEGER,
  "actif" INTEGER
);
CREATE TABLE "stocks_articles" (
  "id_article" INTEGER,
  "id_stock" INTEGER,
  "qte" NUMERIC
);
CREATE TABLE "stocks_articles_sn" (
  "id_article" INTEGER,
  "id_stock" INTEGER,
  "numero_serie" TEXT,
  "qte" NUMERIC,
  "date_peremption" TEXT
);
CREATE TABLE "tables" (
  "id_table" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "nb_couverts" INTEGER,
  "ordre" INTEGER,
  "actif" INTEGER,
  "id_salle" INTEGER,
  "coordonnees" TEXT,
  "forme" TEXT
);
CREATE TABLE "tables_salles" (
  "id_salle" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "actif" INTEGER,
  "ordre" INTEGER,
  "zoom" TEXT,
  "largeur" TEXT,
  "hauteur" TEXT,
  "uri_image" TEXT
);
CREATE TABLE "tarifs" (
  "id_tarif" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib_tarif" TEXT,
  "ref_tarif" TEXT,
  "actif" INTEGER,
  "uuid_lm" TEXT,
  "size" TEXT,
  "promotions" TEXT
);
CREATE TABLE "taxes" (
  "id_taxe" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_taxe" TEXT,
  "lib" TEXT,
  "abreviation" TEXT,
  "famille" TEXT,
  "codec_calcul" TEXT,
  "ordre_calcul" INTEGER,
  "active" INTEGER,
  "mt_taxe" NUMERIC
);
CREATE TABLE "taxes_articles" (
  "id_article" INTEGER,
  "id_taxe" INTEGER
);
CREATE TABLE "tiroir_caisses" (
  "id_tiroir_caisse" INTEGER PRIMARY KEY AUTOINCREMENT,
  "identification_rapide" TEXT,
  "lib" TEXT,
  "type_caisse" TEXT,
  "id_compte_tpe" INTEGER,
  "caisse_ouverte" INTEGER,
  "params" TEXT,
  "actif" INTEGER,
  "ordre" INTEGER,
  "device_identification" TEXT,
  "device_identification_type" TEXT,
  "ref_interne" TEXT,
  "uuid_lm" TEXT
);
CREATE TABLE "tiroir_caisses_apports" (
  "id_tiroir_caisse_apport" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_tiroir_caisse_apport" TEXT,
  "apport_type" TEXT,
  "apport_infos" TEXT,
  "id_user" INTEGER,
  "date" TEXT,
  "commentaire" TEXT
);
CREATE TABLE "tiroir_caisses_apports_contenu" (
  "id_tiroir_caisse_apport_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_tiroir_caisse_apport" TEXT,
  "apport_type" TEXT,
  "apport_infos" TEXT,
  "id_user" INTEGER,
  "date" TEXT,
  "commentaire" TEXT,
  "id_tiroir_caisse_apport" INTEGER,
  "id_reglement_type" INTEGER,
  "montant" NUMERIC,
  "id_devise" INTEGER,
  "infos_supp" TEXT
);
CREATE TABLE "tiroir_caisses_contenu" (
  "id_tiroir_caisse_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_tiroir_caisse" INTEGER,
  "id_reglement_type" INTEGER,
  "montant" NUMERIC,
  "montant_devise" NUMERIC,
  "id_devise" INTEGER,
  "id_reglement" INTEGER,
  "infos_supp" TEXT
);
CREATE TABLE "tiroir_caisses_controles" (
  "id_tiroir_caisse_controle" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_tiroir_caisse" INTEGER,
  "id_user" INTEGER,
  "date_controle" TEXT,
  "commentaire" TEXT,
  "detail_theorique" TEXT,
  "detail_controle" TEXT,
  "type_controle" TEXT,
  "infos_supp" TEXT,
  "uuid_lm" TEXT
);
CREATE TABLE "tiroir_caisses_moves" (
  "id_tiroir_caisse_move" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_tiroir_caisse" INTEGER,
  "id_reglement" INTEGER,
  "id_reglement_type" INTEGER,
  "id_devise" INTEGER,
  "montant" NUMERIC,
  "montant_devise" NUMERIC,
  "move_type" TEXT,
  "info_supp" TEXT,
  "details_devise" TEXT,
  "id_source" INTEGER,
  "id_user" INTEGER,
  "date" TEXT
);
CREATE TABLE "tiroir_caisses_prelevements" (
  "id_tiroir_caisse_prelevement" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_tiroir_caisse_prelevement" TEXT,
  "prelevement_type" TEXT,
  "prelevement_infos" TEXT,
  "id_user" INTEGER,
  "date" TEXT,
  "commentaire" TEXT
);
CREATE TABLE "tiroir_caisses_prelevements_contenu" (
  "id_tiroir_caisse_prelevement_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "uuid_tiroir_caisse_prelevement" TEXT,
  "prelevement_type" TEXT,
  "prelevement_infos" TEXT,
  "id_user" INTEGER,
  "date" TEXT,
  "commentaire" TEXT,
  "id_tiroir_caisse_prelevement" INTEGER,
  "id_reglement_type" INTEGER,
  "montant" NUMERIC,
  "id_devise" INTEGER,
  "infos_supp" TEXT
);
CREATE TABLE "tiroir_caisses_transferts" (
  "id_tiroir_caisse_transfert" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_tiroir_caisse_source" INTEGER,
  "id_tiroir_caisse_destination" INTEGER,
  "date_transfert" TEXT,
  "id_user" INTEGER,
  "commentaire" TEXT
);
CREATE TABLE "tpv_openclose_events" (
  "id_tpv_event" INTEGER PRIMARY KEY AUTOINCREMENT,
  "date" TEXT,
  "id_vendeur" INTEGER,
  "ref_type_event" TEXT,
  "params" TEXT
);
CREATE TABLE "users_permissions" (
  "id" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_vendeur" INTEGER,
  "id_permission" INTEGER,
  "value" TEXT
);
CREATE TABLE "vendeurs" (
  "id_vendeur" INTEGER PRIMARY KEY AUTOINCREMENT,
  "photo" TEXT,
  "pseudo" TEXT,
  "login" TEXT,
  "configurations" TEXT,
  "ref_contact_externe" TEXT,
  "champs_externes" TEXT,
  "nom_complet" TEXT,
  "id_civilite" INTEGER,
  "nom" TEXT,
  "prenom" TEXT,
  "password" TEXT,
  "rapid_pass" TEXT,
  "actif" INTEGER,
  "ref_erp" TEXT,
  "password_date_expiration" TEXT,
  "ref_interne" TEXT
);
CREATE TABLE "vendeurs_logins" (
  "id_vendeur_login" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_vendeur" INTEGER,
  "ref_vendeur_login_type" TEXT,
  "identifiant" TEXT,
  "params" TEXT,
  "actif" INTEGER
);
CREATE TABLE "vente_effets" (
  "id_vente_effet" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_vente" INTEGER,
  "id_article_effet" INTEGER,
  "id_vente_contenu" INTEGER,
  "declenchement" TEXT,
  "params" TEXT,
  "statut" TEXT,
  "details_statut" TEXT,
  "uuid_lm" TEXT
);
CREATE TABLE "ventes" (
  "id_vente" INTEGER PRIMARY KEY AUTOINCREMENT,
  "ref_ticket" TEXT,
  "ref_lmb" TEXT,
  "code_barre" TEXT,
  "id_vendeur" INTEGER,
  "vente_statut" TEXT,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "id_tarif" INTEGER,
  "mode" TEXT,
  "id_vente_motif_abandon" INTEGER,
  "numero_fidelite" TEXT,
  "is_cancelling" INTEGER,
  "eticket" TEXT,
  "date_saisie" TEXT,
  "date_validation" TEXT,
  "id_client" INTEGER,
  "nom_client" TEXT,
  "uuid_lm" TEXT,
  "id_table" INTEGER,
  "lib_table" TEXT,
  "date" TEXT,
  "actif" INTEGER,
  "montant_reglements" NUMERIC,
  "detail_reglements" TEXT,
  "detail_taxes" TEXT,
  "note" TEXT,
  "codec_remise_globale" TEXT,
  "detail_fidelites" TEXT,
  "contact_ref_interne" TEXT,
  "signature_base64" TEXT,
  "details_actions_lmb" TEXT,
  "is_degrade" INTEGER,
  "client_uuid_lm" TEXT,
  "ref_magasin" TEXT,
  "norme" TEXT
);
CREATE TABLE "ventes_caracs" (
  "id_carac" INTEGER,
  "id_vente" INTEGER,
  "valeur" TEXT
);
CREATE TABLE "ventes_contenu" (
  "id_vente_contenu" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_article" INTEGER,
  "id_vente" INTEGER,
  "montant_ht" NUMERIC,
  "montant_ttc" NUMERIC,
  "pu_ttc" NUMERIC,
  "qte" NUMERIC,
  "qte_retour" NUMERIC,
  "parent_id_vente_contenu" INTEGER,
  "uuid_lm" TEXT,
  "infos_supp" TEXT,
  "id_vendeur" INTEGER,
  "lib" TEXT,
  "num_ligne" INTEGER,
  "caracs" TEXT,
  "composition" TEXT,
  "pu_ht" NUMERIC,
  "taxes" TEXT,
  "remises" TEXT,
  "commentaire" TEXT,
  "id_tarif" INTEGER,
  "mode" TEXT,
  "detail_pu" TEXT,
  "details_qte" TEXT,
  "offert" INTEGER,
  "serials" TEXT
);
CREATE TABLE "ventes_motifs_abandon" (
  "id_vente_motif_abandon" INTEGER PRIMARY KEY AUTOINCREMENT,
  "lib" TEXT,
  "actif" INTEGER,
  "ref" TEXT
);
CREATE TABLE "villes" (
  "id_ville" INTEGER PRIMARY KEY AUTOINCREMENT,
  "id_pays" INTEGER,
  "code_postal" TEXT,
  "lib" TEXT
);

-- Reference rows the code expects in every company database

INSERT INTO code_barre_index (ref_cab_type, last_index) VALUES ('vente', 0), ('avoir', 0), ('article', 0), ('commande', 0), ('blc', 0), ('fac', 0), ('rgm', 0);
INSERT INTO permissions (ref_permission, lib) VALUES
  ('perm_acces_annuaire_clients', 'perm_acces_annuaire_clients'),
  ('perm_acces_catalogue', 'perm_acces_catalogue'),
  ('perm_acces_creances_clients', 'perm_acces_creances_clients'),
  ('perm_acces_etat_stocks', 'perm_acces_etat_stocks'),
  ('perm_acces_inventaire', 'perm_acces_inventaire'),
  ('perm_acces_operation_caisse', 'perm_acces_operation_caisse'),
  ('perm_acces_sauvegardes', 'perm_acces_sauvegardes'),
  ('perm_admin_articles', 'perm_admin_articles'),
  ('perm_admin_clients', 'perm_admin_clients'),
  ('perm_admin_config', 'perm_admin_config'),
  ('perm_ajouter_commentaire_ligne', 'perm_ajouter_commentaire_ligne'),
  ('perm_annulation_reglement', 'perm_annulation_reglement'),
  ('perm_caisse_apport_externe', 'perm_caisse_apport_externe'),
  ('perm_caisse_gestion', 'perm_caisse_gestion'),
  ('perm_caisse_prelevement_externe', 'perm_caisse_prelevement_externe'),
  ('perm_consulte_historique_operation_caisse', 'perm_consulte_historique_operation_caisse'),
  ('perm_correction_operation_caisse', 'perm_correction_operation_caisse'),
  ('perm_degrade_use_avoir_client', 'perm_degrade_use_avoir_client'),
  ('perm_depasser_montant_max_reglement', 'perm_depasser_montant_max_reglement'),
  ('perm_depasser_montant_max_remboursement', 'perm_depasser_montant_max_remboursement'),
  ('perm_edit_current_bdp', 'perm_edit_current_bdp'),
  ('perm_edit_vendeur_ligne_vente', 'perm_edit_vendeur_ligne_vente'),
  ('perm_enregistrer_retour', 'perm_enregistrer_retour'),
  ('perm_enregistrer_retour_degrade', 'perm_enregistrer_retour_degrade'),
  ('perm_enregistrer_retour_hors_delai', 'perm_enregistrer_retour_hors_delai'),
  ('perm_enregistrer_retour_libre', 'perm_enregistrer_retour_libre'),
  ('perm_entregistrer_commande_client', 'perm_entregistrer_commande_client'),
  ('perm_entregistrer_devis_client', 'perm_entregistrer_devis_client'),
  ('perm_historique_ventes', 'perm_historique_ventes'),
  ('perm_impression_duplicata', 'perm_impression_duplicata'),
  ('perm_intervenir_superviseur', 'perm_intervenir_superviseur'),
  ('perm_mise_en_attente_vente', 'perm_mise_en_attente_vente'),
  ('perm_modifer_tva_ligne', 'perm_modifer_tva_ligne'),
  ('perm_modification_avatar', 'perm_modification_avatar'),
  ('perm_modification_password', 'perm_modification_password'),
  ('perm_modifier_ligne', 'perm_modifier_ligne'),
  ('perm_modifier_prix_ligne', 'perm_modifier_prix_ligne'),
  ('perm_nostock_forcer_vente', 'perm_nostock_forcer_vente'),
  ('perm_ouvrir_tiroir_caisse', 'perm_ouvrir_tiroir_caisse'),
  ('perm_reduire_qte_ligne_vente', 'perm_reduire_qte_ligne_vente'),
  ('perm_remboursement_reglement', 'perm_remboursement_reglement'),
  ('perm_remiser_ligne', 'perm_remiser_ligne'),
  ('perm_retour_difference_montant_max', 'perm_retour_difference_montant_max'),
  ('perm_retour_montant_max', 'perm_retour_montant_max'),
  ('perm_statistiques_ca', 'perm_statistiques_ca'),
  ('perm_statistiques_marges', 'perm_statistiques_marges'),
  ('perm_statistiques_ventes', 'perm_statistiques_ventes'),
  ('perm_supprimer_ligne_servie', 'perm_supprimer_ligne_servie'),
  ('perm_supprimer_ligne_vente', 'perm_supprimer_ligne_vente'),
  ('perm_supprimer_ticket', 'perm_supprimer_ticket'),
  ('perm_vente_montant_max', 'perm_vente_montant_max'),
  ('perm_visualiser_montants_caisse', 'perm_visualiser_montants_caisse'),
  ('use_mode_non_autorise_remboursement', 'use_mode_non_autorise_remboursement'),
  ('use_mode_non_autorise_rendu_monnaie', 'use_mode_non_autorise_rendu_monnaie');
INSERT INTO devises (lib, libs, symbole, abrev, taux_change, active, symbole_is_after_price, nb_decimals, billets, pieces) VALUES ('Euro', 'Euros', 'EUR', '€', 1, 1, 1, 2, '500,200,100,50,20,10,5', '2,1,0.50,0.20,0.10,0.05,0.02,0.01');
-- Licensed features at the values of a till with no licence (UtilsLicencesFonctionnalites only UPDATEs these rows)
INSERT INTO licences_fonctionnalites (ref_licence_fonctionnalite, valeur) VALUES
  ('caisse.gestion_avancee_controle', 0),
  ('caisse.ouverture_fermeture', 0),
  ('catalogue.article_inconnu', 0),
  ('catalogue.avis_clients', 0),
  ('catalogue.caracs', 0),
  ('catalogue.compo_avancees', 0),
  ('catalogue.compo_simples', 0),
  ('catalogue.declinaisons', 0),
  ('catalogue.effets_liaisons', 0),
  ('catalogue.epc_rfid', 0),
  ('catalogue.ordre_preparation', 1),
  ('catalogue.personnalisation', 0),
  ('catalogue.pj', 0),
  ('catalogue.preparation', 1),
  ('catalogue.tracabilite', 0),
  ('cdc.click_n_collect_livraison', 0),
  ('cdc.gestion_cdc_enregistrement', 0),
  ('clients.aide_saisie', 0),
  ('clients.caracs', 0),
  ('clients.categories', 0),
  ('clients.optin', 0),
  ('devis.gestion_devis_enregistrement', 0),
  ('encaissement.multi_devise', 0),
  ('encaissement.tpe', 0),
  ('limit.nb_articles', 100),
  ('limit.nb_clients', 100),
  ('limit.nb_ventes_mois', 100),
  ('limit.nb_ventes_total', 2500),
  ('marketing.am', 0),
  ('marketing.am_avancee', 0),
  ('marketing.fidelite', 0),
  ('marketing.fidelite_personnalise', 0),
  ('materiel.afficheur_client', 0),
  ('materiel.afficheur_message', 0),
  ('materiel.balance', 0),
  ('materiel.imprimante_cheque', 0),
  ('materiel.portique_rfid', 0),
  ('materiel.scanner_rfid_panier', 0),
  ('materiel.supervision_centrale', 0),
  ('paiement.remboursement_initial', 0),
  ('paiement.securite_minmax', 0),
  ('retour.controle', 0),
  ('retour.depuis_ticket', 0),
  ('retour.motifs', 0),
  ('si.ext_catalogue', 0),
  ('si.ext_clients', 0),
  ('si.ext_controle_retour', 0),
  ('si.ext_fidelite', 0),
  ('si.ext_sso', 0),
  ('si.ext_users', 0),
  ('stats.comparaison', 0),
  ('stats.details', 0),
  ('stats.export_compta', 0),
  ('stats.mobile_rapport', 0),
  ('stats.objectifs', 0),
  ('stats.requeteur_vente', 0),
  ('stock.ajustement_stock', 0),
  ('stock.date_reappro', 0),
  ('stock.gestion_inventaires', 0),
  ('stock.gestion_stock', 0),
  ('tarif.multi_tarifs', 0),
  ('tarif.prix_avances_poids', 0),
  ('tarifs.promotions', 0),
  ('ticket.demat_mail', 0),
  ('ticket.personnalisation', 0),
  ('ticket.sans_prix', 0),
  ('vendeur.assignation', 0),
  ('vendeur.assignation_lignes', 0),
  ('vendeur.auth_badge', 0),
  ('vendeur.deconnexion_auto', 0),
  ('vendeur.historique_actions', 0),
  ('vendeur.nombre_max', 1),
  ('vendeur.permissions_avancees', 0),
  ('vendeur.permissions_simples', 0),
  ('vente.a_table', 0),
  ('vente.code_remise', 0),
  ('vente.commandes', 0),
  ('vente.mise_en_attente', 0),
  ('vente.motifs_abandon', 0),
  ('vente.produit_offert', 0),
  ('vente.remise_globale', 1),
  ('vente.remise_ligne', 1),
  ('vente.transfert_panier', 0);
