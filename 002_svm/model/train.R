# Trains the model from training.csv (the same table as 001_rserve's), in this folder:
# Rscript train.R. Scales each feature by its mean and standard deviation (features_meanstd.csv),
# fits the scaled table with svm-train -b 1 (Debian's libsvm-tools) and names the classes in the
# model's order (class_labels.txt: the species of each Genus_species_X key).
training <- read.csv("training.csv")
features <- setdiff(names(training), "species")
write.csv(data.frame(name = features, mean = colMeans(training[features]), std = apply(training[features], 2, sd)),
          "features_meanstd.csv", row.names = FALSE, quote = FALSE)
x <- scale(training[features])
species <- unique(training$species)
writeLines(paste(match(training$species, species), apply(x, 1, function(row) paste0(seq_along(row), ":", row, collapse = " "))),
           "training.svm")
system("svm-train -b 1 -q training.svm svm_model.bin")
invisible(file.remove("training.svm"))
writeLines(gsub("_", " ", sub("_[^_]*$", "", species)), "class_labels.txt")
